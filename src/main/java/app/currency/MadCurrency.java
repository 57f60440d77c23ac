/*
 * Holds a shared MAD Currency built from its localized name resource and a StringTable string
 * fetched by a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class MadCurrency extends Currency {
    public static final MadCurrency instance = new MadCurrency();

    public MadCurrency() {
        super(R.string.mad_localname, StringTable.lookupString(-15324807116433L));
    }
}
