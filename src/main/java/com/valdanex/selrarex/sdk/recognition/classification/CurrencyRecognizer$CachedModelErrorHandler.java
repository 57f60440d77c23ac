package com.valdanex.selrarex.sdk.recognition.classification;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import timber.log.Timber;

/**
 * Logs a failed read of the cached model. There is no fallback and no listener call, so frames
 * keep being ignored.
 */
public final class CurrencyRecognizer$CachedModelErrorHandler extends Lambda implements Function1 {
  public final CurrencySet currency;

  public CurrencyRecognizer$CachedModelErrorHandler(CurrencySet currency) {
    super(1);
    this.currency = currency;
  }

  @Override
  public Object invoke(Object p1) {
    invoke((Throwable) p1);
    return Unit.INSTANCE;
  }

  public final void invoke(Throwable it) {
    Timber.e(it, "Cannot get cached model: " + this.currency.getCode());
  }
}
