/*
 * Builds one shared CurrencySet from BrazilianRealDenominations' map and classifier, bound to
 * CurrencyRegion.SaEast1Region, with an EncodedStrings value resolved when the class initializes.
 */
package app.currency;

import text.codec.table.EncodedStrings;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class BrlCurrencySet extends CurrencySet {
    public static final BrlCurrencySet instance = new BrlCurrencySet();
    public BrlCurrencySet() {
        // The list argument comes from the map's values, so its order follows HashMap iteration,
        // not face value.
        super(R.string.brl_localname, CollectionsKt.toList(BrazilianRealDenominations.getDenominationsByCode().values()), false,
                EncodedStrings.decode(-17601139783313L), BrazilianRealDenominations.getDenominationsByCode(),
                BrazilianRealDenominations.getClassifier(),
                null, null, CurrencyRegion.SaEast1Region.instance,
                192, null);
    }

}
