/*
 * Defines a Currency from the krw_localname string resource and an EncodedStrings value; instance
 * is the shared object.
 */
package app.currency;

import text.codec.table.EncodedStrings;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class KrwCurrency extends Currency {
    public static final KrwCurrency instance = new KrwCurrency();
    public KrwCurrency() {
        super(R.string.krw_localname, EncodedStrings.decode(-17648384423569L));
    }

}
