/*
 * Holds the Nigerian naira as a shared Currency, made from its local-name string resource and a
 * string fetched from StringTable.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class NigerianNairaCurrency extends Currency {
    public static final NigerianNairaCurrency INSTANCE = new NigerianNairaCurrency();

    public NigerianNairaCurrency() {
        super(R.string.ngn_localname, StringTable.lookupString(-16454383515281L));
    }
}
