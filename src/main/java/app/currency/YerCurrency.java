/*
 * Defines a Currency from the yer_localname string resource and an EncodedStrings value; instance
 * is the shared object.
 */
package app.currency;

import text.codec.table.EncodedStrings;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class YerCurrency extends Currency {
    public static final YerCurrency instance = new YerCurrency();
    public YerCurrency() {
        super(R.string.yer_localname, EncodedStrings.decode(-15621159859857L));
    }

}
