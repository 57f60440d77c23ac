/*
 * Holds the US dollar as a shared Currency, made from its local-name string resource and a string
 * fetched from StringTable.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class UsDollarCurrency extends Currency {
    public static final UsDollarCurrency INSTANCE = new UsDollarCurrency();

    public UsDollarCurrency() {
        super(R.string.usd_localname, StringTable.lookupString(-18262564746897L));
    }
}
