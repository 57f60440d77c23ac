/*
 * Holds one shared BahrainCurrency, created when the class loads from the R.string.bhd_localname
 * id and a string that StringCipher.lookupString resolves from a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class BahrainCurrency extends Currency {
    public static final BahrainCurrency instance;

    public BahrainCurrency() {
        super(R.string.bhd_localname, StringCipher.lookupString(-14074971633297L));
    }

    static {
        BahrainCurrency currency = new BahrainCurrency();
        instance = currency;
    }
}
