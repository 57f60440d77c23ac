/*
 * Builds the single shared CzkCurrencySet when the class loads, taking its denomination list, code
 * map and classifier from CzkDenominations and placing it in EuCentral1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class CzkCurrencySet extends CurrencySet {
    public static final CzkCurrencySet instance;

    public CzkCurrencySet() {
        // 192 is the bit mask of the parameters left at their default values
        super(com.valdanex.selrarex.sdk.R.string.czk_localname,
                CollectionsKt.toList(CzkDenominations.getDenominationsByCode().values()), false,
                StringCipher.lookupString(-18232499975825L), CzkDenominations.getDenominationsByCode(),
                CzkDenominations.getClassifier(), null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
    }

    static {
        // Constructing here makes CzkDenominations load first, since the constructor reads its map
        // and classifier.
        CzkCurrencySet currencySet = new CzkCurrencySet();
        instance = currencySet;
    }
}
