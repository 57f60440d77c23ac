/*
 * Defines a currency from its localized name resource and a StringTable string fetched by a fixed
 * key, with a shared instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class HonduranLempiraCurrency extends Currency {

    public static final HonduranLempiraCurrency instance = new HonduranLempiraCurrency();

    public HonduranLempiraCurrency() {
        super(R.string.hnl_localname, StringTable.lookupString(-18138010695313L));
    }
}
