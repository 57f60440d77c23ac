/*
 * Builds one shared RWF CurrencySet from RwandanFrancDenominations and its classifier, placed in
 * the AfSouth1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class RwfCurrencySet extends CurrencySet {
    public static final RwfCurrencySet instance = new RwfCurrencySet();

    public RwfCurrencySet() {
        // Both the list and the map argument come from
        // RwandanFrancDenominations.getDenominationsByCode(); the list keeps HashMap iteration
        // order.
        super(R.string.rwf_localname, CollectionsKt.toList(RwandanFrancDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-13533805754001L), RwandanFrancDenominations.getDenominationsByCode(), RwandanFrancDenominations.getClassifier(), null, null, CurrencyRegion.AfSouth1Region.instance, 192, null);
    }
}
