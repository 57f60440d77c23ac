/*
 * Defines the euro as a Currency from the eur_localname entry and a StringLookup string, with one
 * shared instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class EuroCurrency extends Currency {

    public static final EuroCurrency instance = new EuroCurrency();

    public EuroCurrency() {
        super(
            R.string.eur_localname,
            StringLookup.lookupString(-18503082915473L)
        );
    }

}
