/*
 * Builds a currency object from its localized name resource and a string looked up in StringTable
 * by a fixed key, kept as a shared instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class TanzanianShillingCurrency extends Currency {

    public static final TanzanianShillingCurrency instance = new TanzanianShillingCurrency();

    public TanzanianShillingCurrency() {
        super(R.string.tzs_localname, StringTable.lookupString(-17352031680145L));
    }
}
