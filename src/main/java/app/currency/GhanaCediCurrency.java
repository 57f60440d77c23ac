/*
 * Holds a ready-made Ghana cedi Currency in instance, built from a string resource and a
 * StringTable lookup with a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

/** Information object for Ghana cedi */
public final class GhanaCediCurrency extends Currency {
    public static final GhanaCediCurrency instance = new GhanaCediCurrency();

    public GhanaCediCurrency() { super(R.string.ghs_localname, StringTable.lookupString(-14109331371665L)); }
}
