/*
 * Singleton Currency that pairs the crc_localname resource with a string decoded by StringCipher.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class CrcCurrency extends Currency {
    
    public static final CrcCurrency INSTANCE = new CrcCurrency();
    
    public CrcCurrency() {
        super(R.string.crc_localname, StringCipher.decode(-14577482806929L));
    }
}
