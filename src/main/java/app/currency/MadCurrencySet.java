/*
 * Builds one shared MAD CurrencySet, named by the same resource as MadCurrency, from
 * MadDenominations in the AfSouth1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class MadCurrencySet extends CurrencySet {
    public static final MadCurrencySet instance = new MadCurrencySet();

    public MadCurrencySet() {
        // The map is read twice: its values are copied into a list, and the map itself is passed
        // on.
        super(R.string.mad_localname, CollectionsKt.toList(MadDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-15200253064849L), MadDenominations.getDenominationsByCode(), MadDenominations.getClassifier(), null, null, CurrencyRegion.AfSouth1Region.instance, 192, null);
    }
}
