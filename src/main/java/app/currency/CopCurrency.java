/*
 * Singleton currency built from a local-name string resource and a decoded string, handed to the
 * Currency base constructor.
 */
package app.currency;

import unnamed.StringDecoder;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class CopCurrency extends Currency {

    public static final CopCurrency instance = new CopCurrency();

    public CopCurrency() {
        super(R.string.cop_localname, StringDecoder.decode(-15260382606993L));
    }
}
