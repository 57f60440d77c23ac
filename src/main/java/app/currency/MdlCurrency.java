/*
 * Singleton Currency that pairs the mdl_localname resource with a string decoded by StringCipher.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class MdlCurrency extends Currency {
    
    public static final MdlCurrency INSTANCE = new MdlCurrency();
    
    public MdlCurrency() {
        super(R.string.mdl_localname, StringCipher.decode(-14457223722641L));
    }
}
