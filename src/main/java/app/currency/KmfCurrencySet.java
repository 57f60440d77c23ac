/*
 * Builds one shared CurrencySet from KmfDenominations' map and classifier, bound to
 * CurrencyRegion.AfSouth1Region, with an EncodedStrings value resolved at class initialization.
 */
package app.currency;

import text.codec.table.EncodedStrings;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class KmfCurrencySet extends CurrencySet {
    public static final KmfCurrencySet instance = new KmfCurrencySet();
    public KmfCurrencySet() {
        // The list argument comes from the map's values, so its order follows HashMap iteration,
        // not face value.
        super(R.string.kmf_localname, CollectionsKt.toList(KmfDenominations.getDenominationsByCode().values()), false,
                EncodedStrings.decode(-17665564292753L), KmfDenominations.getDenominationsByCode(),
                KmfDenominations.getClassifier(),
                null, null, CurrencyRegion.AfSouth1Region.instance,
                192, null);
    }

}
