/*
 * Holds a ready-made Thai baht Currency in instance, built from a string resource and a
 * StringTable lookup with a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

/** Information object for Thai baht */
public final class ThaiBahtCurrency extends Currency {
    public static final ThaiBahtCurrency instance = new ThaiBahtCurrency();

    public ThaiBahtCurrency() { super(R.string.thb_localname, StringTable.lookupString(-14362734442129L)); }
}
