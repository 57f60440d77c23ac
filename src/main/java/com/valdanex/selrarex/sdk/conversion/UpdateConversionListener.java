package com.valdanex.selrarex.sdk.conversion;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

/**
 * Interface for the listener to distribute the update
 * events concerning the fetching of exchange rates.
 */
@PublicApi
public interface UpdateConversionListener {

    /**
     * Called when the exchange rates pull succeeded.
     */
    void onUpdateConversionSuccess();

    /**
     * Called when the pull of exchange rates failed.
     */
    void onUpdateConversionFailed();
}
