/*
 * Defines a currency object from a localized name resource and a StringTable string fetched by
 * fixed key, with one shared instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class SriLankanRupeeCurrency extends Currency {

    public static final SriLankanRupeeCurrency instance = new SriLankanRupeeCurrency();

    public SriLankanRupeeCurrency() {
        super(R.string.lkr_localname, StringTable.lookupString(-16793685931665L));
    }
}
