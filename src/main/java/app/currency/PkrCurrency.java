/*
 * Defines a Currency subclass with one shared INSTANCE, built from the pkr_localname resource and
 * a looked-up string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class PkrCurrency extends Currency {
   public static final PkrCurrency INSTANCE = new PkrCurrency();

   public PkrCurrency() {
      super(R.string.pkr_localname, StringTable.lookupString(-16471563384465L));
   }
}
