/*
 * Defines the Jordanian dinar as a Currency from the jod_localname entry and a StringLookup
 * string, with one shared instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class JordanianDinarCurrency extends Currency {

    public static final JordanianDinarCurrency instance =
        new JordanianDinarCurrency();

    public JordanianDinarCurrency() {
        super(
            R.string.jod_localname,
            StringLookup.lookupString(-17437931026065L)
        );
    }

}
