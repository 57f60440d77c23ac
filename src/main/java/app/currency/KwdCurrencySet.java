/*
 * Builds one shared CurrencySet from KwdDenominations' map and classifier, bound to
 * CurrencyRegion.MeSouth1Region, with an EncodedStrings value resolved at class initialization.
 */
package app.currency;

import text.codec.table.EncodedStrings;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class KwdCurrencySet extends CurrencySet {
    public static final KwdCurrencySet instance = new KwdCurrencySet();
    public KwdCurrencySet() {
        // The list argument comes from the map's values, so its order follows HashMap iteration,
        // not face value.
        super(R.string.kwd_localname, CollectionsKt.toList(KwdDenominations.getDenominationsByCode().values()), false,
                EncodedStrings.decode(-18473018144401L), KwdDenominations.getDenominationsByCode(),
                KwdDenominations.getClassifier(),
                null, null, CurrencyRegion.MeSouth1Region.instance,
                192, null);
    }

}
