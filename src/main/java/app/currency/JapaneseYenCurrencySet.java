/*
 * Builds the Japanese yen currency set from the JpyDenominations map, a list of its values and its
 * classification config, in the ApNortheast1 region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class JapaneseYenCurrencySet extends CurrencySet {

    public static final JapaneseYenCurrencySet instance =
        new JapaneseYenCurrencySet();

    public JapaneseYenCurrencySet() {
        // The remaining arguments, false, 192 and the nulls, match those of the other currency
        // sets shown.
        super(
            R.string.jpy_localname,
            CollectionsKt.toList(
                JpyDenominations.getDenominationsByKey().values()
            ),
            false,
            StringLookup.lookupString(-13984777320081L),
            JpyDenominations.getDenominationsByKey(),
            JpyDenominations.getClassificationConfig(),
            null,
            null,
            CurrencyRegion.ApNortheast1Region.instance,
            192,
            null
        );
    }

}
