package com.valdanex.selrarex.sdk.ui;

import androidx.camera.core.ImageProxy;

import com.valdanex.selrarex.sdk.SelraRex;
import com.valdanex.selrarex.sdk.annotation.PublicApi;
import com.valdanex.selrarex.sdk.recognition.classification.RecognitionListener;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

/**
 * The camera fragment of the library: every analysis frame goes to the library instance, which
 * recognises it in the currency chosen with setCurrency and tells that listener.
 */
@PublicApi
public abstract class SelraRexFragment extends CameraFragment {

    @Override
    public void onNewAnalyzerFrame(ImageProxy image) {
        SelraRex.getInstance(getContext()).handleFrame(image);
    }

    /**
     * Loads the currency's model (downloading it when needed) and sends its recognitions to the
     * listener.
     */
    public final void setCurrency(CurrencySet currency, RecognitionListener listener) {
        SelraRex.getInstance(getContext()).selectCurrency(currency, listener);
    }
}
