package com.valdanex.selrarex.sdk;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

/**
 * Exception thrown when the currency model is not present on the cloud.
 *
 */
@PublicApi
public final class NoRemoteModelException extends SelraRexException {

    /**
     * Carries no cause; only the message describes the failure.
     */
    public NoRemoteModelException(String message) {
        super(message, null);
    }
}
