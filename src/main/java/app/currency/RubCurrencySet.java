/*
 * Builds the single shared RubCurrencySet when the class loads, taking its denomination list, code
 * map and classifier from RubDenominations and placing it in EuCentral1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class RubCurrencySet extends CurrencySet {
    public static final RubCurrencySet instance;

    public RubCurrencySet() {
        // 192 is the bit mask of the parameters left at their default values
        super(com.valdanex.selrarex.sdk.R.string.rub_localname,
                CollectionsKt.toList(RubDenominations.getDenominationsByCode().values()), false,
                StringCipher.lookupString(-13473676211857L), RubDenominations.getDenominationsByCode(),
                RubDenominations.getClassifier(), null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
    }

    static {
        // This set and CzkCurrencySet both hold the same EuCentral1Region.instance object rather
        // than separate regions.
        RubCurrencySet currencySet = new RubCurrencySet();
        instance = currencySet;
    }
}
