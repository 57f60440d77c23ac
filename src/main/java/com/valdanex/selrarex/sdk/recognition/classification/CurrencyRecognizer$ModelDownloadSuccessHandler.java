package com.valdanex.selrarex.sdk.recognition.classification;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.nio.ByteBuffer;

import timber.log.Timber;

/**
 * Runs when the downloaded model bytes arrive. It starts the recognizer directly, with no update
 * check, unlike the cached-model path.
 */
public final class CurrencyRecognizer$ModelDownloadSuccessHandler extends Lambda implements Function1 {
  public final CurrencySet currency;
  public final CurrencyRecognizer owner;
  public final RecognitionListener listener;

  public CurrencyRecognizer$ModelDownloadSuccessHandler(CurrencySet currency, CurrencyRecognizer owner, RecognitionListener listener) {
    super(1);
    this.currency = currency;
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public Object invoke(Object p1) {
    invoke((ByteBuffer) p1);
    return Unit.INSTANCE;
  }

  public final void invoke(ByteBuffer it) {
    Timber.d("Downloading " + this.currency.getCode() + " DONE");
    this.owner.startRecognizer(it, this.currency, this.listener);
  }
}
