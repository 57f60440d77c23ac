/*
 * Error handler for a first-time model download. It logs the failure with the currency code and
 * message, then reports a cache failure for the same set to the download callback.
 */
package com.valdanex.selrarex.sdk.cloud;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import timber.log.Timber;

public final class CacheErrorHandler extends Lambda<Unit> implements Function1<Throwable, Unit> {

    public final CurrencySet set;
    public final DownloadCallback callback;

    public CacheErrorHandler(CurrencySet set, DownloadCallback callback) {
        super(1);
        this.set = set;
        this.callback = callback;
    }

    @Override
    public Unit invoke(Throwable error) {
        logCacheError(error);
        return Unit.INSTANCE;
    }

    /**
     * In downloadCurrency this runs on the Android main thread, after the Completable errors.
     */
    public final void logCacheError(Throwable e) {
        Timber.e(e, "Caching of " + set.getCode() + " ERROR: " + e.getMessage());
        callback.onCurrencyCacheFailed(set);
    }
}
