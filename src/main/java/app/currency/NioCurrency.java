/*
 * Builds one Currency from a localized-name string resource and a string from StringTable, kept as
 * a shared static instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class NioCurrency extends Currency {

    public static final NioCurrency instance = new NioCurrency();

    public NioCurrency() {
        super(R.string.nio_localname, StringTable.lookupString(-17085743707793L));
    }
}
