/*
 * Creates the single BoliviaCurrency instance when the class loads, pairing R.string.bob_localname
 * with the string that StringCipher.lookupString returns for its own key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class BoliviaCurrency extends Currency {
    public static final BoliviaCurrency instance;

    public BoliviaCurrency() {
        super(R.string.bob_localname, StringCipher.lookupString(-17420751156881L));
    }

    static {
        BoliviaCurrency currency = new BoliviaCurrency();
        instance = currency;
    }
}
