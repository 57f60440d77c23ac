/*
 * Holds a shared SDG Currency built from its localized name resource and a StringTable string
 * fetched by a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class SdgCurrency extends Currency {
    public static final SdgCurrency instance = new SdgCurrency();

    public SdgCurrency() {
        super(R.string.sdg_localname, StringTable.lookupString(-16505923122833L));
    }
}
