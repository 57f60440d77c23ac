/*
 * Builds one Currency from a localized-name string resource and a string from StringTable, kept as
 * a shared static instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class TtdCurrency extends Currency {

    public static final TtdCurrency instance = new TtdCurrency();

    public TtdCurrency() {
        super(R.string.ttd_localname, StringTable.lookupString(-13426431571601L));
    }
}
