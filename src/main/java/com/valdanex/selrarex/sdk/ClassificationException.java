package com.valdanex.selrarex.sdk;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

@PublicApi
public final class ClassificationException extends SelraRexException {
    public ClassificationException(String message) {
        // Unlike the other subclasses, the caller supplies the message.
        super(message, null);
    }
}
