/*
 * A CurrencySet subclass shared through INSTANCE. It is built from NewZealandDollarDenominations'
 * code map, a list of that map's values, its classifier config, and the ApSoutheast2Region
 * instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;


public final class NewZealandDollarSet extends CurrencySet {
    public static final NewZealandDollarSet INSTANCE = new NewZealandDollarSet();

    public NewZealandDollarSet() {
        // The list and the map come from the same getter, so each Denomination reaches the set
        // both as a list entry and as a map value.
        super(R.string.nzd_localname, CollectionsKt.toList(NewZealandDollarDenominations.getDenominationsByCode().values()), false, Texts.decode(-15784368617105L),
                NewZealandDollarDenominations.getDenominationsByCode(), NewZealandDollarDenominations.getClassifierConfig(), null, null, CurrencyRegion.ApSoutheast2Region.instance, 192, null);
    }
}
