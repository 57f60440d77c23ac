/*
 * Declares the XofCurrency singleton, created in the static initializer with a localized name
 * resource and a string from StringTable.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class XofCurrency extends Currency {
   public static final XofCurrency INSTANCE;

   public XofCurrency() {
      super(R.string.xof_localname, StringTable.getString(-14594662676113L));
   }

   static {
      XofCurrency currency = new XofCurrency();
      INSTANCE = currency;
   }
}
