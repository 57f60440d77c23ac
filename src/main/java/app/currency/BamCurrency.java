/*
 * Builds one Currency from a localized-name string resource and a string from StringTable, kept as
 * a shared static instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class BamCurrency extends Currency {

    public static final BamCurrency instance = new BamCurrency();

    public BamCurrency() {
        super(R.string.bam_localname, StringTable.lookupString(-14719216727697L));
    }
}
