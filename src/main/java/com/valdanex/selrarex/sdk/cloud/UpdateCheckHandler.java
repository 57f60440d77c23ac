/*
 * Turns the result of checkForUpdate into the work to do. When the remote model is newer, it
 * returns a fresh download and extraction of the set, keeping only its completion; otherwise it
 * returns an already completed Completable. prepareCurrencyDownload chains it through
 * flatMapCompletable, so the download starts only after the check succeeds.
 */
package com.valdanex.selrarex.sdk.cloud;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import timber.log.Timber;

public final class UpdateCheckHandler extends Lambda<CompletableSource> implements Function1<Boolean, CompletableSource> {

    public final CurrencySet set;
    public final CloudCurrencyRepository repository;

    public UpdateCheckHandler(CurrencySet set, CloudCurrencyRepository repository) {
        super(1);
        this.set = set;
        this.repository = repository;
    }

    @Override
    public final CompletableSource invoke(Boolean updated) {
        if (updated) {
            Timber.d("Model " + set + " has been updated");
            return repository.downloadAndExtract(set).ignoreElement();
        } else {
            Timber.d("Model " + set + " has no update.");
        }
        return Completable.complete();
    }
}
