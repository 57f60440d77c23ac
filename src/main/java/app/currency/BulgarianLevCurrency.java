/*
 * Holds the Bulgarian lev as a shared Currency, built from its local-name string resource and a
 * string fetched from StringTable.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class BulgarianLevCurrency extends Currency {
    public static final BulgarianLevCurrency INSTANCE = new BulgarianLevCurrency();

    public BulgarianLevCurrency() {
        super(R.string.bgn_localname, StringTable.lookupString(-14268245161617L));
    }
}
