/*
 * Defines a currency object from a localized name resource and a string looked up in StringTable
 * by fixed key; one instance is shared.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class MauritianRupeeCurrency extends Currency {

    public static final MauritianRupeeCurrency instance = new MauritianRupeeCurrency();

    public MauritianRupeeCurrency() {
        super(R.string.mur_localname, StringTable.lookupString(-17695629063825L));
    }
}
