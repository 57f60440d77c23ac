/*
 * Builds an Omani rial CurrencySet from OmaniRialDenominations. It passes the code-keyed map, a
 * list copy of its values and its classifier configuration to CurrencySet, in the MeSouth1Region
 * region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/** Denominations of Omani Rial */
public final class OmaniRialSet extends CurrencySet {
    public static final OmaniRialSet instance = new OmaniRialSet();

    public OmaniRialSet() {
        // getDenominationsByCode is read twice, once for the list and once as the map; the
        // remaining arguments are fixed constants or null.
        super(R.string.omr_localname,
                CollectionsKt.toList(OmaniRialDenominations.getDenominationsByCode().values()),
                false,
                StringTable.lookupString(-16115081098897L),
                OmaniRialDenominations.getDenominationsByCode(),
                OmaniRialDenominations.getClassifierConfig(),
                null,
                null,
                CurrencyRegion.MeSouth1Region.instance,
                192,
                null);
    }
}
