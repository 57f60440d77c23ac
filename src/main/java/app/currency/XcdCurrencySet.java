/*
 * Singleton CurrencySet built from the XcdDenominations map and classifier for the UsWest1Region
 * region, the same region MxnCurrencySet uses. The map is passed both as a copied list of its
 * values and as the map itself.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class XcdCurrencySet extends CurrencySet {
    
    public static final XcdCurrencySet INSTANCE = new XcdCurrencySet();
    
    /**
     * The values list is copied once here and does not follow later changes to the map.
     */
    public XcdCurrencySet() {
        // 192 marks the two null arguments as defaulted
        super(R.string.xcd_localname, CollectionsKt.toList(XcdDenominations.getDenominationsByCode().values()), false, StringCipher.decode(-14809411040913L), XcdDenominations.getDenominationsByCode(), XcdDenominations.getClassifier(), null, null, CurrencyRegion.UsWest1Region.instance, 192, null);
    }
}
