/*
 * Builds one shared TWD CurrencySet from TwdDenominations and its classifier, placed in the
 * ApSoutheast1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class TwdCurrencySet extends CurrencySet {
    public static final TwdCurrencySet instance = new TwdCurrencySet();

    public TwdCurrencySet() {
        // The list copies the map's values in HashMap iteration order, which need not follow face
        // value.
        super(R.string.twd_localname, CollectionsKt.toList(TwdDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-16763621160593L), TwdDenominations.getDenominationsByCode(), TwdDenominations.getClassifier(), null, null, CurrencyRegion.ApSoutheast1Region.instance, 192, null);
    }
}
