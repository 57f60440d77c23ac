package com.valdanex.selrarex.sdk.recognition.classification;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import timber.log.Timber;

/**
 * A failed update check is only logged. The recognizer already started from the cached model keeps
 * running.
 */
public final class CurrencyRecognizer$UpdateCheckErrorHandler extends Lambda implements Function1 {
  public final CurrencySet currency;

  public CurrencyRecognizer$UpdateCheckErrorHandler(CurrencySet currency) {
    super(1);
    this.currency = currency;
  }

  @Override
  public Object invoke(Object p1) {
    invoke((Throwable) p1);
    return Unit.INSTANCE;
  }

  public final void invoke(Throwable it) {
    Timber.e(it, "Cannot check and download model update for " + this.currency);
  }
}
