/*
 * Declares the SekCurrency singleton, created in the static initializer with a localized name
 * resource and a string from StringTable.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class SekCurrency extends Currency {
   public static final SekCurrency INSTANCE;

   public SekCurrency() {
      super(R.string.sek_localname, StringTable.getString(-17472290764433L));
   }

   static {
      SekCurrency currency = new SekCurrency();
      INSTANCE = currency;
   }
}
