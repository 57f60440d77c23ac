/*
 * Provides a shared TWD currency object, built when the class loads from a name resource and a
 * looked-up string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class TwdCurrency extends Currency {
    public static final TwdCurrency INSTANCE = new TwdCurrency();

    public TwdCurrency() {
        super(R.string.twd_localname, StringTable.lookupString(-16437203646097L));
    }
}
