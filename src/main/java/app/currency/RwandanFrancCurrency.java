/*
 * Defines a currency from a localized name resource and a string StringTable returns for a fixed
 * key, keeping one shared instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class RwandanFrancCurrency extends Currency {

    public static final RwandanFrancCurrency instance = new RwandanFrancCurrency();

    public RwandanFrancCurrency() {
        super(R.string.rwf_localname, StringTable.lookupString(-13825863530129L));
    }
}
