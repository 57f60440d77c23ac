/*
 * Defines a Currency subclass with one shared INSTANCE, built from the lyd_localname resource and
 * a looked-up string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class LydCurrency extends Currency {
   public static final LydCurrency INSTANCE = new LydCurrency();

   public LydCurrency() {
      super(R.string.lyd_localname, StringTable.lookupString(-14409979082385L));
   }
}
