/*
 * Provides a shared BIF currency object, built when the class loads from a name resource and a
 * looked-up string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class BifCurrency extends Currency {
    public static final BifCurrency INSTANCE = new BifCurrency();

    public BifCurrency() {
        super(R.string.bif_localname, StringTable.lookupString(-16613297305233L));
    }
}
