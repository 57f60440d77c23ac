/*
 * Singleton CurrencySet built from the MyrDenominations map and classifier for the
 * ApSoutheast1Region region. The map is passed both as a copied list of its values and as the map
 * itself.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class MyrCurrencySet extends CurrencySet {
    
    public static final MyrCurrencySet INSTANCE = new MyrCurrencySet();
    
    /**
     * Constructing this instance runs MyrDenominations' static initializer first, so the map is
     * already filled when it is read.
     */
    public MyrCurrencySet() {
        // 192 marks the two null arguments as defaulted
        super(R.string.myr_localname, CollectionsKt.toList(MyrDenominations.getDenominationsByCode().values()), false, StringCipher.decode(-17132988348049L), MyrDenominations.getDenominationsByCode(), MyrDenominations.getClassifier(), null, null, CurrencyRegion.ApSoutheast1Region.instance, 192, null);
    }
}
