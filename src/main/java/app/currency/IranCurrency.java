/*
 * Provides one IranCurrency, made when the class loads from R.string.irr_localname and the string
 * that StringCipher.lookupString yields for a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class IranCurrency extends Currency {
    public static final IranCurrency instance;

    public IranCurrency() {
        super(R.string.irr_localname, StringCipher.lookupString(-17386391418513L));
    }

    static {
        IranCurrency currency = new IranCurrency();
        instance = currency;
    }
}
