/*
 * Receives observeCurrencyState results: a CurrencyState, or a connection error when the remote
 * check fails.
 */
package com.valdanex.selrarex.sdk.cloud;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

/**
 * Callback for asynchronous state check.
 */
@PublicApi
public interface CurrencyStateCallback {

    void onCurrencyState(CurrencyState state);

    void onCurrencyStateConnectionError();
}
