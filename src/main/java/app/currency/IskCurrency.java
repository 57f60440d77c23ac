/*
 * Provides a shared ISK currency object, built when the class loads from a name resource and a
 * looked-up string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class IskCurrency extends Currency {
    public static final IskCurrency INSTANCE = new IskCurrency();

    public IskCurrency() {
        super(R.string.isk_localname, StringTable.lookupString(-14736396596881L));
    }
}
