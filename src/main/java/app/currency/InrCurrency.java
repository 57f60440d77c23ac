/*
 * Builds one Currency from a localized-name string resource and a string from StringTable, kept as
 * a shared static instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class InrCurrency extends Currency {

    public static final InrCurrency instance = new InrCurrency();

    public InrCurrency() {
        super(R.string.inr_localname, StringTable.lookupString(-16540282861201L));
    }
}
