/*
 * Builds one shared CurrencySet from BobDenominations' map and classifier, bound to
 * CurrencyRegion.SaEast1Region, with an EncodedStrings value resolved when the class initializes.
 */
package app.currency;

import text.codec.table.EncodedStrings;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class BobCurrencySet extends CurrencySet {
    public static final BobCurrencySet instance = new BobCurrencySet();
    public BobCurrencySet() {
        // The list argument is built from the map's values, so its order follows HashMap
        // iteration, not face value.
        super(R.string.bob_localname, CollectionsKt.toList(BobDenominations.getDenominationsByCode().values()), false,
                EncodedStrings.decode(-16995549394577L), BobDenominations.getDenominationsByCode(),
                BobDenominations.getClassifier(),
                null, null, CurrencyRegion.SaEast1Region.instance,
                192, null);
    }

}
