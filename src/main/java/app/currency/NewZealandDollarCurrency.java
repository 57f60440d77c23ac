/*
 * Holds the New Zealand dollar as a shared Currency built from its local-name string resource and
 * a string fetched from StringTable.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class NewZealandDollarCurrency extends Currency {
    public static final NewZealandDollarCurrency INSTANCE = new NewZealandDollarCurrency();

    public NewZealandDollarCurrency() {
        super(R.string.nzd_localname, StringTable.lookupString(-15655519598225L));
    }
}
