/*
 * Holds a ready-made Lebanese pound Currency in instance, built from a string resource and a
 * StringTable lookup with a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

/** Information object for Lebanese pound */
public final class LebanesePoundCurrency extends Currency {
    public static final LebanesePoundCurrency instance = new LebanesePoundCurrency();

    public LebanesePoundCurrency() { super(R.string.lbp_localname, StringTable.lookupString(-14702036858513L)); }
}
