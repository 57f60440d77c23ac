/*
 * Builds the Nepalese rupee currency set from NepaleseRupeeDenominations: its code map, a list of
 * that map's values and its classifier, together with the ApSouth1 region. One shared instance is
 * made at class load.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/** Contains components of the currency set of Nepal. */
public final class NepaleseRupeeCurrencySet extends CurrencySet {

    public static final NepaleseRupeeCurrencySet instance =
        new NepaleseRupeeCurrencySet();

    public NepaleseRupeeCurrencySet() {
        // The list is built from the same map passed below, so it follows that map's iteration
        // order rather than face value.
        super(
            R.string.npr_localname,
            CollectionsKt.toList(
                NepaleseRupeeDenominations.getDenominationsByCode().values()
            ),
            false,
            StringLookup.lookupString(-15153008424593L),
            NepaleseRupeeDenominations.getDenominationsByCode(),
            NepaleseRupeeDenominations.getClassifier(),
            null,
            null,
            CurrencyRegion.ApSouth1Region.instance,
            192,
            null
        );
    }

}
