package com.valdanex.selrarex.sdk.recognition.classification;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import timber.log.Timber;

/**
 * Handles a failed bundled model read. It only logs, so the listener gets no callback and the
 * currency stays unset.
 */
public final class CurrencyRecognizer$ModelBufferErrorHandler extends Lambda implements Function1 {
  public final CurrencySet currency;

  public CurrencyRecognizer$ModelBufferErrorHandler(CurrencySet currency) {
    super(1);
    this.currency = currency;
  }

  @Override
  public Object invoke(Object p1) {
    invoke((Throwable) p1);
    return Unit.INSTANCE;
  }

  public final void invoke(Throwable it) {
    Timber.w(it, "Cannot get cached model " + this.currency.getCode() + " byte buffer.");
  }
}
