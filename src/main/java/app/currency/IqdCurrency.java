/*
 * Provides a shared IQD currency object, built when the class loads from a name resource and a
 * looked-up string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class IqdCurrency extends Currency {
    public static final IqdCurrency INSTANCE = new IqdCurrency();

    public IqdCurrency() {
        super(R.string.iqd_localname, StringTable.lookupString(-17455110895249L));
    }
}
