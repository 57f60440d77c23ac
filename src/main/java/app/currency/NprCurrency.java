/*
 * Builds one Currency from a localized-name string resource and a string from StringTable, kept as
 * a shared static instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class NprCurrency extends Currency {

    public static final NprCurrency instance = new NprCurrency();

    public NprCurrency() {
        super(R.string.npr_localname, StringTable.lookupString(-15372051756689L));
    }
}
