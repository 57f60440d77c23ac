/*
 * Singleton Currency that pairs the kwd_localname resource with a string decoded by StringCipher.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class KwdCurrency extends Currency {
    
    public static final KwdCurrency INSTANCE = new KwdCurrency();
    
    public KwdCurrency() {
        super(R.string.kwd_localname, StringCipher.decode(-18056406316689L));
    }
}
