/*
 * Defines a Currency subclass with one shared INSTANCE, built from the cdf_localname resource and
 * a looked-up string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class CdfCurrency extends Currency {
   public static final CdfCurrency INSTANCE = new CdfCurrency();

   public CdfCurrency() {
      super(R.string.cdf_localname, StringTable.lookupString(-13757144053393L));
   }
}
