/*
 * Defines the IQD currency set from the code map and classifier in IqdDenominations, placed in the
 * Middle East south region. The shared instance is built at class load.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class IqdCurrencySet extends CurrencySet {
    public static final IqdCurrencySet INSTANCE = new IqdCurrencySet();

    /**
     * Mask 192 sets bits 6 and 7, so both nulls before the region are replaced by the
     * constructor's defaults.
     */
    public IqdCurrencySet() {
        // trailing mask and marker select the Kotlin default arguments
        super(com.valdanex.selrarex.sdk.R.string.iqd_localname, CollectionsKt.toList(IqdDenominations.getDenominationsByCode().values()), false,
                StringTable.lookupString(-16888175212177L), IqdDenominations.getDenominationsByCode(), IqdDenominations.getClassifier(),
                null, null, CurrencyRegion.MeSouth1Region.instance, 192, null);
    }
}
