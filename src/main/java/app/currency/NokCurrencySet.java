/*
 * Defines the NOK currency set from the code map and classifier in NokDenominations, placed in the
 * EU central region. The shared instance is built at class load.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class NokCurrencySet extends CurrencySet {
    public static final NokCurrencySet INSTANCE = new NokCurrencySet();

    /**
     * Mask 192 sets bits 6 and 7, so the two nulls before the region are replaced by defaults.
     */
    public NokCurrencySet() {
        // trailing mask and marker select the Kotlin default arguments
        super(com.valdanex.selrarex.sdk.R.string.nok_localname, CollectionsKt.toList(NokDenominations.getDenominationsByCode().values()), false,
                StringTable.lookupString(-16810865800849L), NokDenominations.getDenominationsByCode(), NokDenominations.getClassifier(),
                null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
    }
}
