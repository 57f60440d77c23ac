/*
 * Singleton Currency that pairs the zar_localname resource with a string decoded by StringCipher.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class ZarCurrency extends Currency {
    
    public static final ZarCurrency INSTANCE = new ZarCurrency();
    
    public ZarCurrency() {
        super(R.string.zar_localname, StringCipher.decode(-16488743253649L));
    }
}
