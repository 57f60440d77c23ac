/*
 * Defines the AMD currency set from the notes, code map and classifier in AmdDenominations. One
 * shared instance is built when the class loads.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class AmdCurrencySet extends CurrencySet {
    public static final AmdCurrencySet INSTANCE = new AmdCurrencySet();

    /**
     * Mask 192 sets bits 6 and 7, so the two nulls just before the region are replaced by the
     * constructor's own defaults.
     */
    public AmdCurrencySet() {
        // trailing mask and marker select the Kotlin default arguments
        super(com.valdanex.selrarex.sdk.R.string.amd_localname, CollectionsKt.toList(AmdDenominations.getDenominationsByCode().values()), false,
                StringTable.lookupString(-15509490710161L), AmdDenominations.getDenominationsByCode(), AmdDenominations.getClassifier(),
                null, null, CurrencyRegion.MeSouth1Region.instance, 192, null);
    }
}
