/*
 * Defines one currency from a localized name resource and a code string taken from StringTable,
 * with INSTANCE as the shared object.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class GtqCurrency extends Currency {
    public static final GtqCurrency INSTANCE = new GtqCurrency();

    public GtqCurrency() {
        super(
                R.string.gtq_localname,
                StringTable.lookupString(-14474403591825L)
        );
    }

}
