/*
 * Builds a shekel CurrencySet from IlsDenominations. It passes the code-keyed map, a list copy of
 * its values and its classifier configuration to CurrencySet, in the MeSouth1Region region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/** Denominations of Israeli shekel */
public final class IsraeliShekelSet extends CurrencySet {
    public static final IsraeliShekelSet instance = new IsraeliShekelSet();

    public IsraeliShekelSet() {
        // getDenominationsByCode is read twice, once for the list and once as the map; the
        // remaining arguments are fixed constants or null.
        super(R.string.ils_localname,
                CollectionsKt.toList(IlsDenominations.getDenominationsByCode().values()),
                false,
                StringTable.lookupString(-17055678936721L),
                IlsDenominations.getDenominationsByCode(),
                IlsDenominations.getClassifierConfig(),
                null,
                null,
                CurrencyRegion.MeSouth1Region.instance,
                192,
                null);
    }
}
