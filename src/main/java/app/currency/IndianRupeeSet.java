/*
 * Exposes the Indian rupee as a shared CurrencySet made from IndianRupeeDenominations: its code
 * map, a list of that map's values in HashMap iteration order, its getClassifier() setting and
 * CurrencyRegion.ApSouth1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class IndianRupeeSet extends CurrencySet {
    public static final IndianRupeeSet INSTANCE = new IndianRupeeSet();

    public IndianRupeeSet() {
        super(R.string.inr_localname, CollectionsKt.toList(IndianRupeeDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-16299764692625L), IndianRupeeDenominations.getDenominationsByCode(), IndianRupeeDenominations.getClassifier(), null, null, CurrencyRegion.ApSouth1Region.instance, 192, null);
    }
}
