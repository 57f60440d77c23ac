/*
 * Builds a currency from its localized name resource and a StringTable lookup, and keeps one
 * shared object in INSTANCE.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class KztCurrency extends Currency {
    public static final KztCurrency INSTANCE = new KztCurrency();

    public KztCurrency() {
        super(
                R.string.kzt_localname,
                StringTable.lookupString(-18357054027409L)
        );
    }

}
