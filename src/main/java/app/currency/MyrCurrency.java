/*
 * Builds one Currency from a localized-name string resource and a string from StringTable, kept as
 * a shared static instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class MyrCurrency extends Currency {

    public static final MyrCurrency instance = new MyrCurrency();

    public MyrCurrency() {
        super(R.string.myr_localname, StringTable.lookupString(-17777233442449L));
    }
}
