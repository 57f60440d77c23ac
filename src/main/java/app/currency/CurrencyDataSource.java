/*
 * Declares the data operations for one currency set: reading its bytes, preparing, cancelling or
 * starting a download, watching its state, checking the cache and deleting its data. Results come
 * back as RxJava types or through callbacks.
 */
package app.currency;

import com.valdanex.selrarex.sdk.cloud.CurrencyStateCallback;
import com.valdanex.selrarex.sdk.cloud.DownloadCallback;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.nio.ByteBuffer;

public interface CurrencyDataSource {
   Single<ByteBuffer> loadCurrencyBytes(CurrencySet currencySet);

   /**
    * A Maybe may finish without a value, unlike the Single from loadCurrencyBytes.
    */
   Maybe<ByteBuffer> streamCurrencyBytes(CurrencySet currencySet);

   Completable prepareCurrencyDownload(CurrencySet currencySet);

   Completable cancelCurrencyDownload(CurrencySet currencySet);

   void observeCurrencyState(CurrencySet currencySet, CurrencyStateCallback callback);

   void downloadCurrency(CurrencySet currencySet, DownloadCallback callback);

   boolean isCurrencyCached(CurrencySet currencySet);

   Completable deleteCurrencyData(CurrencySet currencySet);
}
