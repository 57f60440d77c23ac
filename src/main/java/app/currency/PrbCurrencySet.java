/*
 * Singleton CurrencySet built from the PrbDenominations map and its getClassificationConfig
 * setting for the EuCentral1Region region. The map is passed both as a copied list of its values
 * and as the map itself.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class PrbCurrencySet extends CurrencySet {
    
    public static final PrbCurrencySet INSTANCE = new PrbCurrencySet();
    
    /**
     * The values list is copied once here and does not follow later changes to the map.
     */
    public PrbCurrencySet() {
        // 192 marks the two null arguments as defaulted
        super(R.string.prb_localname, CollectionsKt.toList(PrbDenominations.getDenominationsByCode().values()), false, StringCipher.decode(-15999116981905L), PrbDenominations.getDenominationsByCode(), PrbDenominations.getClassificationConfig(), null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
    }
}
