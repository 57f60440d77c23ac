/*
 * Creates one shared currency object when the class loads, from the PYG name resource and a
 * StringTable string, and holds it in instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class PygCurrency extends Currency{

   public static final PygCurrency instance;

   public PygCurrency() {
      super(R.string.pyg_localname, StringTable.lookupString(-13791503791761L));
   }

   static {
      PygCurrency currency = new PygCurrency();
      instance = currency;
   }
}
