/*
 * Singleton CurrencySet built from the SouthSudanesePoundDenominations map and getClassifierConfig
 * setting for the AfSouth1Region region. It shares the ssp_localname resource with SspCurrency.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class SspCurrencySet extends CurrencySet {
    
    public static final SspCurrencySet INSTANCE = new SspCurrencySet();
    
    /**
     * The values list is a one-time copy of the map. Constructing this instance runs the
     * denominations class's static initializer first.
     */
    public SspCurrencySet() {
        // 192 marks the two null arguments as defaulted
        super(R.string.ssp_localname, CollectionsKt.toList(SouthSudanesePoundDenominations.getDenominationsByCode().values()), false, StringCipher.decode(-18584687294097L), SouthSudanesePoundDenominations.getDenominationsByCode(), SouthSudanesePoundDenominations.getClassifierConfig(), null, null, CurrencyRegion.AfSouth1Region.instance, 192, null);
    }
}
