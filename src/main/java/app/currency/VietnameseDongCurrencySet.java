/*
 * Builds the Vietnamese dong currency set from the VndDenominations code map, a list of that map's
 * values and its classifier, in the ApSoutheast1 region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class VietnameseDongCurrencySet extends CurrencySet {

    public static final VietnameseDongCurrencySet instance =
        new VietnameseDongCurrencySet();

    public VietnameseDongCurrencySet() {
        // It reuses the vnd_localname entry that VietnameseDongCurrency also passes.
        super(
            R.string.vnd_localname,
            CollectionsKt.toList(
                VndDenominations.getDenominationsByCode().values()
            ),
            false,
            StringLookup.lookupString(-14427158951569L),
            VndDenominations.getDenominationsByCode(),
            VndDenominations.getClassifier(),
            null,
            null,
            CurrencyRegion.ApSoutheast1Region.instance,
            192,
            null
        );
    }

}
