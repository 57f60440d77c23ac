package com.valdanex.selrarex.sdk.cloud;

import com.valdanex.selrarex.sdk.annotation.PublicApi;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

/**
 * Callback for asynchronous loading of content into local cache.
 * <p>
 * Note that this request will trigger a currency download if the remote model is newer than the local one.
 */
@PublicApi
public interface DownloadCallback {

    /**
     * Method called whenever local currency model has been assigned with a new content.
     * @param currencySet content associated with class {@link CurrencySet} referencing the cached model
     */
    void onCurrencyReadyOffline(CurrencySet currencySet);

    /**
     * Method called whenever local currency caching has failed.
     */
    void onCurrencyCacheFailed(CurrencySet currency);
}
