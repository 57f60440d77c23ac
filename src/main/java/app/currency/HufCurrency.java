/*
 * Builds one Currency from a localized-name string resource and a string from StringTable, kept as
 * a shared static instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class HufCurrency extends Currency {

    public static final HufCurrency instance = new HufCurrency();

    public HufCurrency() {
        super(R.string.huf_localname, StringTable.lookupString(-15767188747921L));
    }
}
