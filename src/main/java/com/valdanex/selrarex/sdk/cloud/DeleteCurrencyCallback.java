package com.valdanex.selrarex.sdk.cloud;

import com.valdanex.selrarex.sdk.annotation.PublicApi;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

/**
 * Callback for asynchronous deleting of single currency.
 */
@PublicApi
public interface DeleteCurrencyCallback {

    /**
     * Method called whenever local currency model has been deleted.
     * @param currencySet the {@link CurrencySet} whose cached model was deleted
     */
    void onCurrencyDeleted(CurrencySet currencySet);

    /**
     * Method called whenever local currency deletion has failed.
     */
    void onCurrencyDeleteError();
}
