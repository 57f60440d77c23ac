/*
 * Provides a shared UZS currency object, built when the class loads from a name resource and a
 * looked-up string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class UzsCurrency extends Currency {
    public static final UzsCurrency INSTANCE = new UzsCurrency();

    public UzsCurrency() {
        super(R.string.uzs_localname, StringTable.lookupString(-18520262784657L));
    }
}
