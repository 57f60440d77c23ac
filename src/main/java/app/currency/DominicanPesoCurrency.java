/*
 * Defines a currency object from a localized name resource and a string that StringTable returns
 * for a fixed key; one instance is shared.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class DominicanPesoCurrency extends Currency {

    public static final DominicanPesoCurrency instance = new DominicanPesoCurrency();

    public DominicanPesoCurrency() {
        super(R.string.dop_localname, StringTable.lookupString(-17970506970769L));
    }
}
