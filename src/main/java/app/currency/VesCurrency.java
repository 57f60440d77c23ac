/*
 * Holds a shared VES Currency from a name resource and a StringTable string; every
 * VesDenominations note points here.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class VesCurrency extends Currency {
    public static final VesCurrency instance = new VesCurrency();

    public VesCurrency() {
        super(R.string.ves_localname, StringTable.lookupString(-15058519144081L));
    }
}
