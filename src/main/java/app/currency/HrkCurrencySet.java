/*
 * Singleton CurrencySet built from the HrkDenominations map and classifier for the
 * EuCentral1Region region. The map is passed twice: once as a list of its values and once as the
 * map itself.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class HrkCurrencySet extends CurrencySet {
    
    public static final HrkCurrencySet INSTANCE = new HrkCurrencySet();
    
    /**
     * The list is a one-time copy of the map's values, taken when this singleton is constructed.
     */
    public HrkCurrencySet() {
        // 192 marks the two null arguments as defaulted
        super(R.string.hrk_localname, CollectionsKt.toList(HrkDenominations.getDenominationsByCode().values()), false, StringCipher.decode(-18026341545617L), HrkDenominations.getDenominationsByCode(), HrkDenominations.getClassifier(), null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
    }
}
