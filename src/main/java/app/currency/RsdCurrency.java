/*
 * Defines a Currency from the rsd_localname string resource and an EncodedStrings value; instance
 * is the shared object.
 */
package app.currency;

import text.codec.table.EncodedStrings;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class RsdCurrency extends Currency {
    public static final RsdCurrency instance = new RsdCurrency();
    public RsdCurrency() {
        super(R.string.rsd_localname, EncodedStrings.decode(-15183073195665L));
    }

}
