/*
 * Builds one shared CurrencySet from ThbDenominations' map and classifier, bound to
 * CurrencyRegion.ApSoutheast1Region, with an EncodedStrings value resolved when the class
 * initializes.
 */
package app.currency;

import text.codec.table.EncodedStrings;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class ThbCurrencySet extends CurrencySet {
    public static final ThbCurrencySet instance = new ThbCurrencySet();
    public ThbCurrencySet() {
        // The list argument comes from the map's values, so its order follows HashMap iteration,
        // not face value.
        super(R.string.thb_localname, CollectionsKt.toList(ThbDenominations.getDenominationsByCode().values()), false,
                EncodedStrings.decode(-14641907316369L), ThbDenominations.getDenominationsByCode(),
                ThbDenominations.getClassifier(),
                null, null, CurrencyRegion.ApSoutheast1Region.instance,
                192, null);
    }

}
