/*
 * Maps the update-check result to a state for the callback: true, meaning the remote model is
 * newer, becomes READY_TO_UPDATE, and false becomes UP_TO_DATE. observeCurrencyState uses it only
 * when a cached model file exists.
 */
package com.valdanex.selrarex.sdk.cloud;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class StateResultHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {

    public final CurrencyStateCallback callback;

    public StateResultHandler(CurrencyStateCallback callback) {
        super(1);
        this.callback = callback;
    }

    @Override
    public Unit invoke(Boolean updated) {
        callback.onCurrencyState(updated.booleanValue() ? CurrencyState.READY_TO_UPDATE : CurrencyState.UP_TO_DATE);
        return Unit.INSTANCE;
    }
}
