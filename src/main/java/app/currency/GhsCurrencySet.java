/*
 * Builds one shared CurrencySet from GhanaianCediDenominations' map and classifier, bound to
 * CurrencyRegion.AfSouth1Region, with an EncodedStrings value resolved when the class initializes.
 */
package app.currency;

import text.codec.table.EncodedStrings;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class GhsCurrencySet extends CurrencySet {
    public static final GhsCurrencySet instance = new GhsCurrencySet();
    public GhsCurrencySet() {
        // The list argument is built from the map's values, so its order follows HashMap
        // iteration, not face value.
        super(R.string.ghs_localname, CollectionsKt.toList(GhanaianCediDenominations.getDenominationsByCode().values()), false,
                EncodedStrings.decode(-13907467908753L), GhanaianCediDenominations.getDenominationsByCode(),
                GhanaianCediDenominations.getClassifier(),
                null, null, CurrencyRegion.AfSouth1Region.instance,
                192, null);
    }

}
