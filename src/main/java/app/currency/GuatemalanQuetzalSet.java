/*
 * Exposes the Guatemalan quetzal as a shared CurrencySet made from GuatemalanQuetzalDenominations:
 * its code map, a list of that map's values in HashMap iteration order, its getClassifier()
 * setting and CurrencyRegion.UsWest1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class GuatemalanQuetzalSet extends CurrencySet {
    public static final GuatemalanQuetzalSet INSTANCE = new GuatemalanQuetzalSet();

    public GuatemalanQuetzalSet() {
        super(R.string.gtq_localname, CollectionsKt.toList(GuatemalanQuetzalDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-14951144961681L), GuatemalanQuetzalDenominations.getDenominationsByCode(), GuatemalanQuetzalDenominations.getClassifier(), null, null, CurrencyRegion.UsWest1Region.instance, 192, null);
    }
}
