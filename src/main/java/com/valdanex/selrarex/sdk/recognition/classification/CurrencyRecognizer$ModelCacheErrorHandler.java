package com.valdanex.selrarex.sdk.recognition.classification;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import timber.log.Timber;

/**
 * Logs failure of the repository call started in loadCurrency. The bundled model that is already
 * loading is unaffected.
 */
public final class CurrencyRecognizer$ModelCacheErrorHandler extends Lambda implements Function1 {
  public final CurrencySet currency;

  public CurrencyRecognizer$ModelCacheErrorHandler(CurrencySet currency) {
    super(1);
    this.currency = currency;
  }

  @Override
  public Object invoke(Object p1) {
    invoke((Throwable) p1);
    return Unit.INSTANCE;
  }

  public final void invoke(Throwable it) {
    Timber.e(it, "Caching of " + this.currency.getCode() + " ERROR: " + it.getMessage());
  }
}
