/*
 * Creates the single IrishPoundCurrency at class load from R.string.iep_localname and a string
 * that StringCipher.lookupString resolves from its own key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class IrishPoundCurrency extends Currency {
    public static final IrishPoundCurrency instance;

    public IrishPoundCurrency() {
        super(R.string.iep_localname, StringCipher.lookupString(-15135828555409L));
    }

    static {
        IrishPoundCurrency currency = new IrishPoundCurrency();
        instance = currency;
    }
}
