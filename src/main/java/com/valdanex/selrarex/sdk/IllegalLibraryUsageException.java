package com.valdanex.selrarex.sdk;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.currency.StringTable;

@PublicApi
public final class IllegalLibraryUsageException extends SelraRexException {
    public IllegalLibraryUsageException(String message) {
        super(message, null);
    }

    // Uses the default message when bit 0 of the mask is set
    public IllegalLibraryUsageException(String message, int mask, DefaultConstructorMarker marker) {
        // Any message passed in is discarded when bit 0 is set.
        this((mask & 1) != 0 ? StringTable.lookupString(-11081379427985L) : message);
    }

    public IllegalLibraryUsageException() {
        // Mask 1 always selects the default string-table message.
        this(null, 1, null);
    }
}
