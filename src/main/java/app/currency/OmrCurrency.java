/*
 * Builds one Currency from a localized-name string resource and a string from StringTable, kept as
 * a shared static instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class OmrCurrency extends Currency {

    public static final OmrCurrency instance = new OmrCurrency();

    public OmrCurrency() {
        super(R.string.omr_localname, StringTable.lookupString(-16557462730385L));
    }
}
