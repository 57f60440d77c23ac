/*
 * Provides a shared BYN currency object, built when the class loads from a name resource and a
 * looked-up string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class BynCurrency extends Currency {
    public static final BynCurrency INSTANCE = new BynCurrency();

    public BynCurrency() {
        super(R.string.byn_localname, StringTable.lookupString(-13701309478545L));
    }
}
