/*
 * Holds a shared LRD Currency built from its localized name resource and a StringTable string
 * fetched by a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class LrdCurrency extends Currency {
    public static final LrdCurrency instance = new LrdCurrency();

    public LrdCurrency() {
        super(R.string.lrd_localname, StringTable.lookupString(-15492310840977L));
    }
}
