package app.currency;

import com.valdanex.selrarex.sdk.cloud.CurrencyStateCallback;
import com.valdanex.selrarex.sdk.cloud.DownloadCallback;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import g.b.b;

import java.nio.ByteBuffer;

/**
 * Storage and download operations for a currency's data, each keyed by the CurrencySet it
 * concerns.
 */
public interface CurrencyDataSource {
   g.b.n_2<ByteBuffer> loadCurrencyBytes(CurrencySet currencySet);

   g.b.g_2<ByteBuffer> streamCurrencyBytes(CurrencySet currencySet);

   b prepareCurrencyDownload(CurrencySet currencySet);

   b cancelCurrencyDownload(CurrencySet currencySet);

   void observeCurrencyState(CurrencySet currencySet, CurrencyStateCallback callback);

   void downloadCurrency(CurrencySet currencySet, DownloadCallback callback);

   /**
    * Answers directly with a boolean; the other members return g.b types or report through a
    * callback.
    */
   boolean isCurrencyCached(CurrencySet currencySet);

   b deleteCurrencyData(CurrencySet currencySet);
}
