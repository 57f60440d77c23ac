/*
 * Builds a yuan CurrencySet from ChineseYuanDenominations. It passes the code-keyed map, a list
 * copy of its values and its classifier configuration to CurrencySet, in the ApSoutheast1Region
 * region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/** Denominations of Chinese yuan */
public final class ChineseYuanSet extends CurrencySet {
    public static final ChineseYuanSet instance = new ChineseYuanSet();

    public ChineseYuanSet() {
        // getDenominationsByCode is read twice, once for the list and once as the map itself; the
        // remaining arguments are fixed constants or null.
        super(R.string.cny_localname,
                CollectionsKt.toList(ChineseYuanDenominations.getDenominationsByCode().values()),
                false,
                StringTable.lookupString(-15105763784337L),
                ChineseYuanDenominations.getDenominationsByCode(),
                ChineseYuanDenominations.getClassifierConfig(),
                null,
                null,
                CurrencyRegion.ApSoutheast1Region.instance,
                192,
                null);
    }
}
