/*
 * Holds a shared Currency built from the jmd_localname resource and a StringTable string fetched
 * by a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class JamaicanDollarCurrency extends Currency {
    public static final JamaicanDollarCurrency instance = new JamaicanDollarCurrency();

    public JamaicanDollarCurrency() {
        super(R.string.jmd_localname, StringTable.lookupString(-17824478082705L));
    }
}
