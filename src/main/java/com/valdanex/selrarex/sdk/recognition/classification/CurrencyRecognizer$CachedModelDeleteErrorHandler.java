package com.valdanex.selrarex.sdk.recognition.classification;

import com.valdanex.selrarex.sdk.cloud.DeleteCurrencyCallback;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import timber.log.Timber;

/**
 * Logs a failed single-model deletion with its remote model name and reports it through
 * onCurrencyDeleteError. A null callback means only the log is written.
 */
public final class CurrencyRecognizer$CachedModelDeleteErrorHandler extends Lambda implements Function1 {
  public final CurrencySet currency;
  public final DeleteCurrencyCallback callback;

  public CurrencyRecognizer$CachedModelDeleteErrorHandler(CurrencySet currency, DeleteCurrencyCallback callback) {
    super(1);
    this.currency = currency;
    this.callback = callback;
  }

  @Override
  public Object invoke(Object p1) {
    invoke((Throwable) p1);
    return Unit.INSTANCE;
  }

  public final void invoke(Throwable it) {
    Timber.w(it, "Cannot delete cached model: " + this.currency.getRemoteModelName$cashreadersdk_corvusRelease() + ".");
    DeleteCurrencyCallback callback = this.callback;
    if(callback != null) {
      callback.onCurrencyDeleteError();
    }
  }
}
