/*
 * Provides a shared PEN currency object, built when the class loads from a name resource and a
 * looked-up string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class PenCurrency extends Currency {
    public static final PenCurrency INSTANCE = new PenCurrency();

    public PenCurrency() {
        super(R.string.pen_localname, StringTable.lookupString(-18103650956945L));
    }
}
