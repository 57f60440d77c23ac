/*
 * Singleton Currency that pairs the ron_localname resource with a string decoded by StringCipher.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class RonCurrency extends Currency {
    
    public static final RonCurrency INSTANCE = new RonCurrency();
    
    public RonCurrency() {
        super(R.string.ron_localname, StringCipher.decode(-17403571287697L));
    }
}
