/*
 * Defines a Currency from the czk_localname string resource and an EncodedStrings value; instance
 * is the shared object.
 */
package app.currency;

import text.codec.table.EncodedStrings;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class CzkCurrency extends Currency {
    public static final CzkCurrency instance = new CzkCurrency();
    public CzkCurrency() {
        super(R.string.czk_localname, EncodedStrings.decode(-17888902592145L));
    }

}
