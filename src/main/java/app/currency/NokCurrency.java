/*
 * Provides a shared NOK currency object, built when the class loads from a name resource and a
 * looked-up string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class NokCurrency extends Currency {
    public static final NokCurrency INSTANCE = new NokCurrency();

    public NokCurrency() {
        super(R.string.nok_localname, StringTable.lookupString(-16389959005841L));
    }
}
