/*
 * Defines the bulk currency set from DenominationTable's id map and recognition config. Unlike the
 * other sets shown, it passes true as the third argument and uses the EU central region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class BulkCurrencySet extends CurrencySet {
    public static final BulkCurrencySet INSTANCE = new BulkCurrencySet();

    /**
     * Mask 128 sets only bit 7, so the seventh argument, a second looked-up string, is kept, while
     * the null after it takes its default.
     */
    public BulkCurrencySet() {
        // trailing mask and marker select the Kotlin default arguments
        super(com.valdanex.selrarex.sdk.R.string.bulk_localname, CollectionsKt.toList(DenominationTable.denominationsById().values()), true,
                StringTable.lookupString(-16162325739153L), DenominationTable.denominationsById(), DenominationTable.recognitionConfig(),
                StringTable.lookupString(-16239635150481L), null, CurrencyRegion.EuCentral1Region.instance, 128, null);
    }
}
