/*
 * Builds the Belarusian ruble currency set: CurrencySet receives the BynDenominations map, a list
 * of that map's values, its classification config and the EuCentral1 region. One shared instance
 * is created when the class loads.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/** Contains components of the currency set of Belarus. */
public final class BelarusianRubleCurrencySet extends CurrencySet {

    public static final BelarusianRubleCurrencySet instance =
        new BelarusianRubleCurrencySet();

    public BelarusianRubleCurrencySet() {
        // The list and the map come from the same getter, so the list holds the map's values in
        // the map's iteration order, not by face value.
        super(
            R.string.byn_localname,
            CollectionsKt.toList(
                BynDenominations.getDenominationsByKey().values()
            ),
            false,
            StringLookup.lookupString(-13443611440785L),
            BynDenominations.getDenominationsByKey(),
            BynDenominations.getClassificationConfig(),
            null,
            null,
            CurrencyRegion.EuCentral1Region.instance,
            192,
            null
        );
    }

}
