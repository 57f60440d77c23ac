package com.valdanex.selrarex.sdk;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

import kotlin.jvm.internal.DefaultConstructorMarker;

@PublicApi
public abstract class SelraRexException extends Exception {
    /**
     * Construct exception with provided message.
     */
    private SelraRexException(String message) {
        // Only the message is stored; no cause is ever attached.
        super(message);
    }

    /**
     * The second argument is not used; only the message reaches Exception.
     */
    public SelraRexException(String message, DefaultConstructorMarker defaultConstructorMarker) {
        this(message);
    }
}
