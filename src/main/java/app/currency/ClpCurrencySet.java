/*
 * Singleton CurrencySet built from ClpDenominations, passing its map both as a list of values and
 * as the map itself, along with its classifier and the SaEast1Region region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class ClpCurrencySet extends CurrencySet {
    
    /**
     * Creating this instance calls ClpDenominations, so that class's static initializer runs first
     * and the values are already filled in.
     */
    public static final ClpCurrencySet INSTANCE = new ClpCurrencySet();
    
    /**
     * toList copies the map's values once, so later changes to the map do not reach that list.
     */
    public ClpCurrencySet() {
        // 192 marks the two null arguments as defaulted
        super(R.string.clp_localname, CollectionsKt.toList(ClpDenominations.getDenominationsByKey().values()), false, StringCipher.decode(-17304787039889L), ClpDenominations.getDenominationsByKey(), ClpDenominations.getClassifier(), null, null, CurrencyRegion.SaEast1Region.instance, 192, null);
    }
}
