/*
 * Holds a ready-made Danish krone Currency in instance, built from a string resource and a
 * StringTable lookup with a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

/** Information object for Danish krone */
public final class DanishKroneCurrency extends Currency {
    public static final DanishKroneCurrency instance = new DanishKroneCurrency();

    public DanishKroneCurrency() { super(R.string.dkk_localname, StringTable.lookupString(-15539555481233L)); }
}
