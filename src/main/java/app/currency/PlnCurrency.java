/*
 * Holds a shared PLN Currency built from its localized name resource and a StringTable string
 * fetched by a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class PlnCurrency extends Currency {
    public static final PlnCurrency instance = new PlnCurrency();

    public PlnCurrency() {
        super(R.string.pln_localname, StringTable.lookupString(-13774323922577L));
    }
}
