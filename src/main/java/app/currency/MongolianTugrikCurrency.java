/*
 * Holds a ready-made Mongolian tugrik Currency in instance, built from a string resource and a
 * StringTable lookup with a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

/** Information object for Mongolian tugrik */
public final class MongolianTugrikCurrency extends Currency {
    public static final MongolianTugrikCurrency instance = new MongolianTugrikCurrency();

    public MongolianTugrikCurrency() { super(R.string.mnt_localname, StringTable.lookupString(-14839475811985L)); }
}
