/*
 * Defines the Vietnamese dong as a Currency from the vnd_localname entry and a StringLookup
 * string, with one shared instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class VietnameseDongCurrency extends Currency {

    public static final VietnameseDongCurrency instance =
        new VietnameseDongCurrency();

    public VietnameseDongCurrency() {
        super(
            R.string.vnd_localname,
            StringLookup.lookupString(-14886720452241L)
        );
    }

}
