package com.valdanex.selrarex.sdk.cloud;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

/**
 * Callback for asynchronous deleting of all currencies.
 */
@PublicApi
public interface DeleteCurrenciesCallback {

    /**
     * Method called whenever all currencies have been deleted.
     */
    void onCurrenciesDeleted();

    /**
     * Method called whenever deleting the currencies has failed.
     */
    void onCurrenciesDeleteError();
}
