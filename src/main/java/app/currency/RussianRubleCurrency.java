/*
 * Holds a ready-made Russian ruble Currency in instance, built from a string resource and a
 * StringTable lookup with a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

/** Information object for Russian ruble */
public final class RussianRubleCurrency extends Currency {
    public static final RussianRubleCurrency instance = new RussianRubleCurrency();

    public RussianRubleCurrency() { super(R.string.rub_localname, StringTable.lookupString(-13684129609361L)); }
}
