/*
 * Holds a ready-made Argentine peso Currency in instance, built from a string resource and a
 * StringTable lookup with a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

/** Information object for Argentine peso */
public final class ArgentinePesoCurrency extends Currency {
    public static final ArgentinePesoCurrency instance = new ArgentinePesoCurrency();

    public ArgentinePesoCurrency() { super(R.string.ars_localname, StringTable.lookupString(-16029181752977L)); }
}
