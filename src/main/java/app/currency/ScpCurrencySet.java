/*
 * Creates one ScpCurrencySet when the class loads from the list, map and classifier of
 * ScpDenominations, the getIso4217() value of ScpCurrency.INSTANCE, and EuWest2Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class ScpCurrencySet extends CurrencySet {
    public static final ScpCurrencySet instance;

    /**
     * 128 sets only bit 7, unlike the 192 used elsewhere, so the argument at index 6, the
     * getIso4217() value, is used rather than defaulted.
     */
    public ScpCurrencySet() {
        // 128 is the bit mask of the parameters left at their default values
        super(com.valdanex.selrarex.sdk.R.string.scp_localname,
                CollectionsKt.toList(ScpDenominations.getDenominationsByCode().values()), false,
                StringCipher.lookupString(-15844498159249L), ScpDenominations.getDenominationsByCode(),
                ScpDenominations.getClassifier(), ScpCurrency.INSTANCE.getIso4217(), null,
                CurrencyRegion.EuWest2Region.instance, 128, null);
    }

    static {
        ScpCurrencySet currencySet = new ScpCurrencySet();
        instance = currencySet;
    }
}
