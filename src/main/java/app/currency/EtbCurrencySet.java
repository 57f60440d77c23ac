/*
 * Defines the ETB currency set, taking its code map and config from EtbDenominations and placing
 * it in the Africa south region. The shared instance is built at class load.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class EtbCurrencySet extends CurrencySet {
    public static final EtbCurrencySet INSTANCE = new EtbCurrencySet();

    /**
     * Mask 192 sets bits 6 and 7, so the two nulls before the region are replaced by the
     * constructor's defaults.
     */
    public EtbCurrencySet() {
        // trailing mask and marker select the Kotlin default arguments
        super(com.valdanex.selrarex.sdk.R.string.etb_localname, CollectionsKt.toList(EtbDenominations.getDenominationsByCode().values()), false,
                StringTable.lookupString(-18554622523025L), EtbDenominations.getDenominationsByCode(), EtbDenominations.getConfig(),
                null, null, CurrencyRegion.AfSouth1Region.instance, 192, null);
    }
}
