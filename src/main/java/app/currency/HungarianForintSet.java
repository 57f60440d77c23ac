/*
 * Builds a forint CurrencySet from HufDenominations. It passes the code-keyed map, a list copy of
 * its values and its classifier to CurrencySet, in the EuCentral1Region region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/** Denominations of Hungarian forint */
public final class HungarianForintSet extends CurrencySet {
    public static final HungarianForintSet instance = new HungarianForintSet();

    public HungarianForintSet() {
        // getDenominationsByCode is read twice, once for the list and once as the map itself; the
        // remaining arguments are fixed constants or null.
        super(R.string.huf_localname,
                CollectionsKt.toList(HufDenominations.getDenominationsByCode().values()),
                false,
                StringTable.lookupString(-15453656135313L),
                HufDenominations.getDenominationsByCode(),
                HufDenominations.getClassifier(),
                null,
                null,
                CurrencyRegion.EuCentral1Region.instance,
                192,
                null);
    }
}
