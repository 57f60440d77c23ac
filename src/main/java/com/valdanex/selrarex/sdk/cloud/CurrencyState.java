package com.valdanex.selrarex.sdk.cloud;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

/**
 * Enum class representing state of currency model.
 *
 */
@PublicApi
public enum CurrencyState {
    /**
     * State when no model is cached, but the model is bundled within the SDK.
     */
    BUNDLED,

    /**
     * State when the model is cached and the remote model is not newer.
     */
    UP_TO_DATE,

    /**
     * State when the model is neither cached nor bundled.
     */
    MISSING,

    /**
     * State when the model is cached, but the remote model is newer and the cache needs to be updated.
     */
    READY_TO_UPDATE
}
