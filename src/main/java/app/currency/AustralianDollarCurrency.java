/*
 * Builds a currency object from a localized name resource and a string that StringTable returns
 * for a fixed key, and keeps one shared instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class AustralianDollarCurrency extends Currency {

    public static final AustralianDollarCurrency instance = new AustralianDollarCurrency();

    public AustralianDollarCurrency() {
        super(R.string.aud_localname, StringTable.lookupString(-15951872341649L));
    }
}
