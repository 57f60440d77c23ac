package com.valdanex.selrarex.sdk.recognition.classification;

import com.valdanex.selrarex.sdk.cloud.DeleteCurrenciesCallback;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

import timber.log.Timber;

/**
 * Handles a failed deletion of a currency list. The whole list is logged, and with a null callback
 * nothing beyond the log happens.
 */
public final class CurrencyRecognizer$DeleteCurrenciesErrorHandler extends Lambda implements Function1 {
  public final List<CurrencySet> currencies;
  public final DeleteCurrenciesCallback callback;

  public CurrencyRecognizer$DeleteCurrenciesErrorHandler(List<? extends CurrencySet> currencies, DeleteCurrenciesCallback callback) {
    super(1);
    this.currencies = (List<CurrencySet>) currencies;
    this.callback = callback;
  }

  @Override
  public Object invoke(Object p1) {
    invoke((Throwable) p1);
    return Unit.INSTANCE;
  }

  public final void invoke(Throwable it) {
    Timber.w(it, "Error while deleting list of currencies: " + this.currencies + ".");
    DeleteCurrenciesCallback callback = this.callback;
    if(callback != null) {
      callback.onCurrenciesDeleted();
    }
  }
}
