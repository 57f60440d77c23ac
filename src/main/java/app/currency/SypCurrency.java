/*
 * Defines one currency from a localized name resource and a StringTable code string, shared
 * through INSTANCE.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class SypCurrency extends Currency {
    public static final SypCurrency INSTANCE = new SypCurrency();

    public SypCurrency() {
        super(
                R.string.syp_localname,
                StringTable.lookupString(-16630477174417L)
        );
    }

}
