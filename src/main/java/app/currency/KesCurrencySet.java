/*
 * Builds one shared currency set from the KES denomination table, passing its notes, code map,
 * settings and a region to CurrencySet, and null for two arguments.
 */
package app.currency;

import unnamed.StringDecoder;


import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class KesCurrencySet extends CurrencySet {
    public static final KesCurrencySet instance = new KesCurrencySet();

    /**
     * Unlike the GBP set, this passes null where that set passes an ISO code from CurrencyHolder.
     */
    public KesCurrencySet() {
        // 192 is the mask of the defaulted constructor arguments
        super(R.string.kes_localname, CollectionsKt.toList(KesDenominations.getDenominationsByCode().values()), false, StringDecoder.decode(-14671972087441L),
                KesDenominations.getDenominationsByCode(), KesDenominations.getConfig(), null, null, CurrencyRegion.AfSouth1Region.instance, 192, null);
    }
}
