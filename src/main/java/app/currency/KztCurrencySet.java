/*
 * Builds one shared CurrencySet from KztDenominations' index map and classifier settings, bound to
 * CurrencyRegion.ApSouth1Region, with an EncodedStrings value resolved at class initialization.
 */
package app.currency;

import text.codec.table.EncodedStrings;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class KztCurrencySet extends CurrencySet {
    public static final KztCurrencySet instance = new KztCurrencySet();
    public KztCurrencySet() {
        // The list argument comes from the map's values, so its order follows HashMap iteration,
        // not face value.
        super(R.string.kzt_localname, CollectionsKt.toList(KztDenominations.getDenominationsByIndex().values()), false,
                EncodedStrings.decode(-18155190564497L), KztDenominations.getDenominationsByIndex(),
                KztDenominations.getClassifierSettings(), null, null, CurrencyRegion.ApSouth1Region.instance,
                192, null);
    }

}
