/*
 * Builds the Iranian rial currency set from IranianRialDenominations: its code map, a list of that
 * map's values and its classifier, together with the MeSouth1 region. One shared instance is made
 * at class load.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/** Contains components of the currency set of Iran. */
public final class IranianRialCurrencySet extends CurrencySet {

    public static final IranianRialCurrencySet instance =
        new IranianRialCurrencySet();

    public IranianRialCurrencySet() {
        // The list is taken from the same map that is passed later, so both hold the same
        // denominations.
        super(
            R.string.irr_localname,
            CollectionsKt.toList(
                IranianRialDenominations.getDenominationsByCode().values()
            ),
            false,
            StringLookup.lookupString(-17025614165649L),
            IranianRialDenominations.getDenominationsByCode(),
            IranianRialDenominations.getClassifier(),
            null,
            null,
            CurrencyRegion.MeSouth1Region.instance,
            192,
            null
        );
    }

}
