/*
 * Singleton CurrencySet built from the MntDenominations map and classifier for the ApSouth1Region
 * region. The map is passed both as a copied list of its values and as the map itself.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class MntCurrencySet extends CurrencySet {
    
    public static final MntCurrencySet INSTANCE = new MntCurrencySet();
    
    /**
     * Constructing this instance triggers MntDenominations' static initializer before its getters
     * are read.
     */
    public MntCurrencySet() {
        // 192 marks the two null arguments as defaulted
        super(R.string.mnt_localname, CollectionsKt.toList(MntDenominations.getDenominationsByKey().values()), false, StringCipher.decode(-14547418035857L), MntDenominations.getDenominationsByKey(), MntDenominations.getClassifier(), null, null, CurrencyRegion.ApSouth1Region.instance, 192, null);
    }
}
