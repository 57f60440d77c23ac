/*
 * Defines a Currency subclass with one shared INSTANCE, built from the aed_localname resource and
 * a looked-up string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class AedCurrency extends Currency {
   public static final AedCurrency INSTANCE = new AedCurrency();

   public AedCurrency() {
      super(R.string.aed_localname, StringTable.lookupString(-18339874158225L));
   }
}
