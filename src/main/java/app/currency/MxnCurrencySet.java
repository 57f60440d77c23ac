/*
 * Singleton CurrencySet built from the MxnDenominations map and classifier for the UsWest1Region
 * region. The map is passed both as a copied list of its values and as the map itself.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class MxnCurrencySet extends CurrencySet {
    
    public static final MxnCurrencySet INSTANCE = new MxnCurrencySet();
    
    /**
     * The values list is copied once here, so later changes to the map do not reach it.
     */
    public MxnCurrencySet() {
        // 192 marks the two null arguments as defaulted
        super(R.string.mxn_localname, CollectionsKt.toList(MxnDenominations.getDenominationsByKey().values()), false, StringCipher.decode(-13877403137681L), MxnDenominations.getDenominationsByKey(), MxnDenominations.getClassifier(), null, null, CurrencyRegion.UsWest1Region.instance, 192, null);
    }
}
