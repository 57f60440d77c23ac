/*
 * Handles a failed conversion-rate download: it logs a warning with the throwable attached, then
 * tells the listener that the update failed. It returns Unit so that it can serve as a Kotlin
 * one-argument function.
 */
package com.valdanex.selrarex.sdk.conversion;

import app.currency.StringTable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import text.cipher.runtime.StringDecoder;

import timber.log.Timber;

public final class ConversionErrorHandler extends Lambda implements Function1 {
    public final UpdateConversionListener listener;

    public ConversionErrorHandler(UpdateConversionListener listener) {
        super(1);
        this.listener = listener;
    }

    @Override
    public Object invoke(Object error) {
        // The argument must be a Throwable. Anything else fails with ClassCastException before the
        // listener is told.
        Throwable throwable = (Throwable) error;
        Timber.w(throwable, StringDecoder.decode(-9483651593873L, StringTable.ENCODED));
        listener.onUpdateConversionFailed();
        return Unit.INSTANCE;
    }
}
