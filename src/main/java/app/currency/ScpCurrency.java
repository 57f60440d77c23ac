/*
 * Defines a Currency subclass with one shared INSTANCE, built from the scp_localname resource and
 * a looked-up string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class ScpCurrency extends Currency {
   public static final ScpCurrency INSTANCE = new ScpCurrency();

   public ScpCurrency() {
      super(R.string.scp_localname, StringTable.lookupString(-15638339729041L));
   }
}
