/*
 * Keeps one CanadaCurrency, built once in the static block from R.string.cad_localname and the
 * StringCipher.lookupString result for a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class CanadaCurrency extends Currency {
    public static final CanadaCurrency instance;

    public CanadaCurrency() {
        super(R.string.cad_localname, StringCipher.lookupString(-18215320106641L));
    }

    static {
        CanadaCurrency currency = new CanadaCurrency();
        instance = currency;
    }
}
