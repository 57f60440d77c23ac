/*
 * Builds a naira CurrencySet from NairaDenominations. It passes the code-keyed map, a list copy of
 * its values and its classifier configuration to CurrencySet, in the AfSouth1Region region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/** Denominations of Nigerian naira */
public final class NigerianNairaSet extends CurrencySet {
    public static final NigerianNairaSet instance = new NigerianNairaSet();

    public NigerianNairaSet() {
        // getDenominationsByCode is read twice, once for the list and once as the map itself; the
        // remaining arguments are fixed constants or null.
        super(R.string.ngn_localname,
                CollectionsKt.toList(NairaDenominations.getDenominationsByCode().values()),
                false,
                StringTable.lookupString(-16733556389521L),
                NairaDenominations.getDenominationsByCode(),
                NairaDenominations.getClassifierConfig(),
                null,
                null,
                CurrencyRegion.AfSouth1Region.instance,
                192,
                null);
    }
}
