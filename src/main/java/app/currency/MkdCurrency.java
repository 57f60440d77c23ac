/*
 * Defines a Currency from the mkd_localname string resource and an EncodedStrings value; instance
 * is the shared object.
 */
package app.currency;

import text.codec.table.EncodedStrings;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class MkdCurrency extends Currency {
    public static final MkdCurrency instance = new MkdCurrency();
    public MkdCurrency() {
        super(R.string.mkd_localname, EncodedStrings.decode(-13937532679825L));
    }

}
