/*
 * Builds the one shared ArubaCurrencySet when the class loads, giving the parent CurrencySet the
 * denominations from ArubanFlorinDenominations, a StringCipher-resolved string and the
 * UsWest1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class ArubaCurrencySet extends CurrencySet {
    public static final ArubaCurrencySet instance;

    /**
     * The list is copied from the values of the same static map passed two arguments later, so
     * both hold the same Denomination objects, with the list in HashMap iteration order.
     */
    public ArubaCurrencySet() {
        // 192 is the bit mask of the parameters left at their default values
        super(com.valdanex.selrarex.sdk.R.string.awg_localname,
                CollectionsKt.toList(ArubanFlorinDenominations.getDenominationsByCode().values()), false,
                StringCipher.lookupString(-18279744616081L), ArubanFlorinDenominations.getDenominationsByCode(),
                ArubanFlorinDenominations.getClassification(), null, null, CurrencyRegion.UsWest1Region.instance,
                192, null);
    }

    static {
        ArubaCurrencySet currencySet = new ArubaCurrencySet();
        instance = currencySet;
    }
}
