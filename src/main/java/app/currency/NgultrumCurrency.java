/*
 * Keeps one NgultrumCurrency, built once in the static block from R.string.btn_localname and the
 * StringCipher.lookupString result for a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class NgultrumCurrency extends Currency {
    public static final NgultrumCurrency instance;

    public NgultrumCurrency() {
        super(R.string.btn_localname, StringCipher.lookupString(-15556735350417L));
    }

    static {
        NgultrumCurrency currency = new NgultrumCurrency();
        instance = currency;
    }
}
