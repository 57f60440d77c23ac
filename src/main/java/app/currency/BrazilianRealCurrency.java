/*
 * Defines the Brazilian real as a Currency from the brl_localname entry and a string resolved
 * through StringLookup, with one shared instance made at class load.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class BrazilianRealCurrency extends Currency {

    public static final BrazilianRealCurrency instance =
        new BrazilianRealCurrency();

    public BrazilianRealCurrency() {
        super(
            R.string.brl_localname,
            StringLookup.lookupString(-17257542399633L)
        );
    }

}
