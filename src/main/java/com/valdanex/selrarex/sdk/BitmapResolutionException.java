package com.valdanex.selrarex.sdk;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

import app.currency.StringTable;

@PublicApi
public final class BitmapResolutionException extends SelraRexException {
    public BitmapResolutionException() {
        // The message comes from the string table and no cause is attached.
        super(StringTable.lookupString(-3255949014673L), null);
    }
}
