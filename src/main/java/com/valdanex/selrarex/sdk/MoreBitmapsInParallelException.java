package com.valdanex.selrarex.sdk;

import com.valdanex.selrarex.sdk.annotation.PublicApi;

import app.currency.StringTable;

@PublicApi
public final class MoreBitmapsInParallelException extends SelraRexException {
    public MoreBitmapsInParallelException() {
        super(StringTable.lookupString(-627429029521L), null);
    }
}
