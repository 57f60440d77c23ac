/*
 * Error handler for the remote update check in observeCurrencyState. Any throwable, whatever its
 * cause, is reported to the callback as a connection error, without further detail.
 */
package com.valdanex.selrarex.sdk.cloud;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class StateErrorHandler extends Lambda<Unit> implements Function1<Throwable, Unit> {

    public final CurrencyStateCallback callback;

    public StateErrorHandler(CurrencyStateCallback callback) {
        super(1);
        this.callback = callback;
    }

    @Override
    public Unit invoke(Throwable error) {
        callback.onCurrencyStateConnectionError();
        return Unit.INSTANCE;
    }
}
