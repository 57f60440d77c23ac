/*
 * Builds one shared currency set from RomanianLeuDenominations: its note list, code map and
 * classification, a StringTable string and the EuCentral1Region instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class RomanianLeuSet extends CurrencySet {

    public static final RomanianLeuSet instance = new RomanianLeuSet();

    public RomanianLeuSet() {
        // The list is taken from the map's values, so its order follows map iteration, not note
        // value.
        super(R.string.ron_localname, CollectionsKt.toList(RomanianLeuDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-16926829917841L), RomanianLeuDenominations.getDenominationsByCode(), RomanianLeuDenominations.getClassification(), null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
    }
}
