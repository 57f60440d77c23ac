package com.valdanex.selrarex.sdk.recognition.classification;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import timber.log.Timber;

/**
 * Logs a failed download and tells the listener through onCurrencyDownloadError. No fallback model
 * is loaded, so the currency stays unset.
 */
public final class CurrencyRecognizer$ModelDownloadErrorHandler extends Lambda implements Function1 {
  public final CurrencySet currency;
  public final RecognitionListener listener;

  public CurrencyRecognizer$ModelDownloadErrorHandler(CurrencySet currency, RecognitionListener listener) {
    super(1);
    this.currency = currency;
    this.listener = listener;
  }

  @Override
  public Object invoke(Object p1) {
    invoke((Throwable) p1);
    return Unit.INSTANCE;
  }

  public final void invoke(Throwable it) {
    Timber.e(it, "Downloading " + this.currency.getCode() + " ERROR: " + it.getMessage());
    this.listener.onCurrencyDownloadError();
  }
}
