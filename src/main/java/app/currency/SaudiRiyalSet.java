/*
 * Builds a riyal CurrencySet from SarDenominations. It passes the code-keyed map, a list copy of
 * its values and its classifier to CurrencySet, in the MeSouth1Region region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/** Denominations of Saudi Arabian riyal */
public final class SaudiRiyalSet extends CurrencySet {
    public static final SaudiRiyalSet instance = new SaudiRiyalSet();

    public SaudiRiyalSet() {
        // getDenominationsByCode is read twice, once for the list and once as the map; the
        // remaining arguments are fixed constants or null.
        super(R.string.sar_localname,
                CollectionsKt.toList(SarDenominations.getDenominationsByCode().values()),
                false,
                StringTable.lookupString(-16574642599569L),
                SarDenominations.getDenominationsByCode(),
                SarDenominations.getClassifier(),
                null,
                null,
                CurrencyRegion.MeSouth1Region.instance,
                192,
                null);
    }
}
