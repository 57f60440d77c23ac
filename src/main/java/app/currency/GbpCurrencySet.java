/*
 * Builds one shared currency set from the GBP denomination table by passing its notes, code map,
 * settings, an ISO code and a region to the CurrencySet constructor.
 */
package app.currency;

import unnamed.StringDecoder;

import app.currency.CurrencyRegion;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class GbpCurrencySet extends CurrencySet {

    public static final GbpCurrencySet instance = new GbpCurrencySet();

    /**
     * The note list is a fresh copy of the map's values, so later edits to that list do not touch
     * the map.
     */
    public GbpCurrencySet() {
        // 128 is the mask of the defaulted constructor arguments
        super(R.string.gbp_localname, CollectionsKt.toList(GbpDenominations.getDenominationsByCode().values()), false,
                StringDecoder.decode(-14126511240849L), GbpDenominations.getDenominationsByCode(), GbpDenominations.getConfig(),
                CurrencyHolder.INSTANCE.getIso4217(), null, CurrencyRegion.EuWest2Region.instance, 128, null);
    }
}
