/*
 * Builds one shared SDG CurrencySet, named by the same resource as SdgCurrency, from
 * SdgDenominations in the AfSouth1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class SdgCurrencySet extends CurrencySet {
    public static final SdgCurrencySet instance = new SdgCurrencySet();

    public SdgCurrencySet() {
        // Loading this class initializes SdgDenominations through its getters before the instance
        // exists.
        super(R.string.sdg_localname, CollectionsKt.toList(SdgDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-16359894234769L), SdgDenominations.getDenominationsByCode(), SdgDenominations.getClassifier(), null, null, CurrencyRegion.AfSouth1Region.instance, 192, null);
    }
}
