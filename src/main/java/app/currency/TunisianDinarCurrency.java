/*
 * Defines a currency from a localized name resource and a string that StringTable returns for a
 * fixed key; one instance is shared.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class TunisianDinarCurrency extends Currency {

    public static final TunisianDinarCurrency instance = new TunisianDinarCurrency();

    public TunisianDinarCurrency() {
        super(R.string.tnd_localname, StringTable.lookupString(-14173755881105L));
    }
}
