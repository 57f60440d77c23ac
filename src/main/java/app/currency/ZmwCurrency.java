/*
 * Creates a currency from a localized name resource and a code string read from StringTable, kept
 * as the shared INSTANCE.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class ZmwCurrency extends Currency {
    public static final ZmwCurrency INSTANCE = new ZmwCurrency();

    public ZmwCurrency() {
        super(
                R.string.zmw_localname,
                StringTable.lookupString(-17712808933009L)
        );
    }

}
