/*
 * Defines the USD currency set from the code map and config in UsdDenominations, placed in the US
 * west region. The shared instance is built at class load.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class UsdCurrencySet extends CurrencySet {
    public static final UsdCurrencySet INSTANCE = new UsdCurrencySet();

    /**
     * Mask 192 sets bits 6 and 7, so the two nulls before the region are replaced by defaults.
     */
    public UsdCurrencySet() {
        // trailing mask and marker select the Kotlin default arguments
        super(com.valdanex.selrarex.sdk.R.string.usd_localname, CollectionsKt.toList(UsdDenominations.getDenominationsByCode().values()), false,
                StringTable.lookupString(-17858837821073L), UsdDenominations.getDenominationsByCode(), UsdDenominations.getConfig(),
                null, null, CurrencyRegion.UsWest1Region.instance, 192, null);
    }
}
