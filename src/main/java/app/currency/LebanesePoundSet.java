/*
 * Builds one shared currency set from LebanesePoundDenominations: its note list, code map and
 * classification, a StringTable string and the MeSouth1Region instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class LebanesePoundSet extends CurrencySet {

    public static final LebanesePoundSet instance = new LebanesePoundSet();

    public LebanesePoundSet() {
        // The note list is copied from the map's values, so its order is the map's iteration
        // order, not value order.
        super(R.string.lbp_localname, CollectionsKt.toList(LebanesePoundDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-14302604899985L), LebanesePoundDenominations.getDenominationsByCode(), LebanesePoundDenominations.getClassification(), null, null, CurrencyRegion.MeSouth1Region.instance, 192, null);
    }
}
