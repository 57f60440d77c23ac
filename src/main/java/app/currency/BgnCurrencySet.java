/*
 * Builds one shared BGN CurrencySet from the BgnDenominations map and classifier, placed in the
 * EuCentral1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class BgnCurrencySet extends CurrencySet {
    public static final BgnCurrencySet instance = new BgnCurrencySet();

    public BgnCurrencySet() {
        // The list copies the map's values in HashMap iteration order, which need not follow face
        // value.
        super(R.string.bgn_localname, CollectionsKt.toList(BgnDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-14753576466065L), BgnDenominations.getDenominationsByCode(), BgnDenominations.getClassifier(), null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
    }
}
