/*
 * Builds a Mauritian rupee CurrencySet from MauritianRupeeDenominations. It passes the code-keyed
 * map, a list copy of its values and its classifier configuration to CurrencySet, in the
 * AfSouth1Region region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/** Denominations of Mauritian rupee */
public final class MauritianRupeeSet extends CurrencySet {
    public static final MauritianRupeeSet instance = new MauritianRupeeSet();

    public MauritianRupeeSet() {
        // getDenominationsByCode is read twice, once for the list and once as the map itself; the
        // remaining arguments are fixed constants or null.
        super(R.string.mur_localname,
                CollectionsKt.toList(MauritianRupeeDenominations.getDenominationsByCode().values()),
                false,
                StringTable.lookupString(-17197412857489L),
                MauritianRupeeDenominations.getDenominationsByCode(),
                MauritianRupeeDenominations.getClassifierConfig(),
                null,
                null,
                CurrencyRegion.AfSouth1Region.instance,
                192,
                null);
    }
}
