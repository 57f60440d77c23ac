/*
 * Builds a CFA franc CurrencySet from CfaFranc500Denominations. It passes the code-keyed map, a
 * list copy of its values and its classifier configuration to CurrencySet, in the AfSouth1Region
 * region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/** Denominations of West African CFA franc */
public final class WestAfricanCfaSet extends CurrencySet {
    public static final WestAfricanCfaSet instance = new WestAfricanCfaSet();

    public WestAfricanCfaSet() {
        // getDenominationsByCode is read twice, once for the list and once as the map itself; the
        // remaining arguments are fixed constants or null.
        super(R.string.xof_localname,
                CollectionsKt.toList(CfaFranc500Denominations.getDenominationsByCode().values()),
                false,
                StringTable.lookupString(-14379914311313L),
                CfaFranc500Denominations.getDenominationsByCode(),
                CfaFranc500Denominations.getClassifierConfig(),
                null,
                null,
                CurrencyRegion.AfSouth1Region.instance,
                192,
                null);
    }
}
