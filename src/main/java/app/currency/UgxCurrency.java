/*
 * Builds one Currency from a localized-name string resource and a string from StringTable;
 * UgxDenominations attaches its notes to the static instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class UgxCurrency extends Currency {

    public static final UgxCurrency instance = new UgxCurrency();

    public UgxCurrency() {
        super(R.string.ugx_localname, StringTable.lookupString(-15603979990673L));
    }
}
