/*
 * Builds one shared currency object at class load from the CNY name resource and a StringTable
 * string, and exposes it as instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class CnyCurrency extends Currency {

   public static final CnyCurrency instance;

   public CnyCurrency() {
      super(R.string.cny_localname, StringTable.lookupString(-15436476266129L));
   }

   static {
      CnyCurrency currency = new CnyCurrency();
      instance = currency;
   }

}
