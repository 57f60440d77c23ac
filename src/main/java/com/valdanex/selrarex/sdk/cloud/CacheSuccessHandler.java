/*
 * Error handler for an update of an already cached model. It ignores the throwable and reports the
 * set as ready offline, so the caller gets the same signal whether the update completed or failed.
 */
package com.valdanex.selrarex.sdk.cloud;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CacheSuccessHandler extends Lambda<Unit> implements Function1<Throwable, Unit> {

    public final DownloadCallback callback;
    public final CurrencySet set;

    public CacheSuccessHandler(DownloadCallback callback, CurrencySet set) {
        super(1);
        this.callback = callback;
        this.set = set;
    }

    @Override
    public Unit invoke(Throwable error) {
        // the cached model is still usable when the update fails
        callback.onCurrencyReadyOffline(set);
        return Unit.INSTANCE;
    }
}
