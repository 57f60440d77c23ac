/*
 * Holds a shared ETB Currency built from its localized name resource and a StringTable string
 * fetched by a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class EtbCurrency extends Currency {
    public static final EtbCurrency instance = new EtbCurrency();

    public EtbCurrency() {
        super(R.string.etb_localname, StringTable.lookupString(-17953327101585L));
    }
}
