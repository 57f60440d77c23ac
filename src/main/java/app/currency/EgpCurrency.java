/*
 * Builds one Currency from a localized-name string resource and a string from StringTable;
 * EgpDenominations attaches its notes to the static instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class EgpCurrency extends Currency {

    public static final EgpCurrency instance = new EgpCurrency();

    public EgpCurrency() {
        super(R.string.egp_localname, StringTable.lookupString(-16523102992017L));
    }
}
