/*
 * Provides a shared IDR currency object, built when the class loads from a name resource and a
 * looked-up string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class IdrCurrency extends Currency {
    public static final IdrCurrency INSTANCE = new IdrCurrency();

    public IdrCurrency() {
        super(R.string.idr_localname, StringTable.lookupString(-18120830826129L));
    }
}
