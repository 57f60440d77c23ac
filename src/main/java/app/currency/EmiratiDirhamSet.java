/*
 * Builds a dirham CurrencySet from EmiratiDirhamDenominations. It passes the code-keyed map, a
 * list copy of its values and the result of getClassification to CurrencySet, in the
 * MeSouth1Region region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/** Denominations of United Arab Emirates dirham */
public final class EmiratiDirhamSet extends CurrencySet {
    public static final EmiratiDirhamSet instance = new EmiratiDirhamSet();

    public EmiratiDirhamSet() {
        // getDenominationsByCode is read twice, once for the list and once as the map itself; the
        // remaining arguments are fixed constants or null.
        super(R.string.aed_localname,
                CollectionsKt.toList(EmiratiDirhamDenominations.getDenominationsByCode().values()),
                false,
                StringTable.lookupString(-18185255335569L),
                EmiratiDirhamDenominations.getDenominationsByCode(),
                EmiratiDirhamDenominations.getClassification(),
                null,
                null,
                CurrencyRegion.MeSouth1Region.instance,
                192,
                null);
    }
}
