/*
 * Holds a shared CHF Currency built from its localized name resource and a StringTable string
 * fetched by a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class ChfCurrency extends Currency {
    public static final ChfCurrency instance = new ChfCurrency();

    public ChfCurrency() {
        super(R.string.chf_localname, StringTable.lookupString(-13808683660945L));
    }
}
