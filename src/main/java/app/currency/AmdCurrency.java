/*
 * Builds one shared currency object at class load from a name resource and a StringTable string,
 * and exposes it through the instance field.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class AmdCurrency extends Currency{

   public static final AmdCurrency instance;

   public AmdCurrency() {
      super(R.string.amd_localname, StringTable.lookupString(-15719944107665L));
   }

   static {
      AmdCurrency currency = new AmdCurrency();
      instance = currency;
   }
}
