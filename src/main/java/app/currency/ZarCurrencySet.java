/*
 * Builds one shared currency set from the ZAR denomination table, passing its notes, key map,
 * settings and a region to CurrencySet, and null for two arguments.
 */
package app.currency;

import unnamed.StringDecoder;


import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class ZarCurrencySet extends CurrencySet {

    public static final ZarCurrencySet instance = new ZarCurrencySet();

    /**
     * The note list is a new list copied from the map's values. The same map object is also passed
     * whole as the lookup table.
     */
    public ZarCurrencySet() {
        // 192 is the mask of the defaulted constructor arguments
        super(R.string.zar_localname, CollectionsKt.toList(ZarDenominations.getDenominationsByKey().values()), false, StringDecoder.decode(-16269699921553L),
                ZarDenominations.getDenominationsByKey(), ZarDenominations.getClassificationConfig(), null, null, CurrencyRegion.AfSouth1Region.instance, 192, null);
    }

}
