/*
 * Builds the single shared LrdCurrencySet when the class loads, taking its denomination list, code
 * map and classifier from LrdDenominations and placing it in AfSouth1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class LrdCurrencySet extends CurrencySet {
    public static final LrdCurrencySet instance;

    public LrdCurrencySet() {
        // 192 is the bit mask of the parameters left at their default values
        super(com.valdanex.selrarex.sdk.R.string.lrd_localname,
                CollectionsKt.toList(LrdDenominations.getDenominationsByCode().values()), false,
                StringCipher.lookupString(-15737123976849L), LrdDenominations.getDenominationsByCode(),
                LrdDenominations.getClassifier(), null, null, CurrencyRegion.AfSouth1Region.instance, 192, null);
    }

    static {
        // The constructor reads LrdDenominations, so that class finishes its own static setup
        // before instance is assigned.
        LrdCurrencySet currencySet = new LrdCurrencySet();
        instance = currencySet;
    }
}
