/*
 * Callback interface in the public API that receives recognition outcomes (a denomination, an
 * error, a full-version-only notice or no result) and currency download lifecycle events.
 */
package com.valdanex.selrarex.sdk.recognition.classification;

import com.valdanex.selrarex.sdk.SelraRexException;
import com.valdanex.selrarex.sdk.annotation.PublicApi;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;

@PublicApi
public interface RecognitionListener {
    void onRecognition(Denomination recognition);
    void onRecognitionError(SelraRexException exception);
    void onRecognitionOnlyInFullVersion();
    void onRecognitionNothing();

    void onCurrencyDownloadStart();
    void onCurrencyInitialized();
    void onCurrencyDownloadError();
}
