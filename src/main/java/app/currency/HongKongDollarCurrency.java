/*
 * Holds a ready-made Hong Kong dollar Currency in instance, built from a string resource and a
 * StringTable lookup with a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

/** Information object for Hong Kong dollar */
public final class HongKongDollarCurrency extends Currency {
    public static final HongKongDollarCurrency instance = new HongKongDollarCurrency();

    public HongKongDollarCurrency() { super(R.string.hkd_localname, StringTable.lookupString(-17760053573265L)); }
}
