/*
 * Declares the KmfCurrency singleton, created in the static initializer with a localized name
 * resource and a string from StringTable.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class KmfCurrency extends Currency {
   public static final KmfCurrency INSTANCE;

   public KmfCurrency() {
      super(R.string.kmf_localname, StringTable.getString(-17180232988305L));
   }

   static {
      KmfCurrency currency = new KmfCurrency();
      INSTANCE = currency;
   }
}
