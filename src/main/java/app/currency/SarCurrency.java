/*
 * Holds a shared SAR Currency built from its localized name resource and a StringTable string
 * fetched by a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class SarCurrency extends Currency {
    public static final SarCurrency instance = new SarCurrency();

    public SarCurrency() {
        super(R.string.sar_localname, StringTable.lookupString(-16145145869969L));
    }
}
