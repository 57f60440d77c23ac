/*
 * Singleton Currency that pairs the ssp_localname resource with a string decoded by StringCipher.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class SspCurrency extends Currency {
    
    public static final SspCurrency INSTANCE = new SspCurrency();
    
    public SspCurrency() {
        super(R.string.ssp_localname, StringCipher.decode(-17936147232401L));
    }
}
