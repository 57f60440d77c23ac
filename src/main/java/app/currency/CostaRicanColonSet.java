/*
 * Exposes the Costa Rican colon as a shared CurrencySet built from CrcDenominations: its code map,
 * a list of that map's values in HashMap iteration order, its getConfig() setting and
 * CurrencyRegion.UsWest1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class CostaRicanColonSet extends CurrencySet {
    public static final CostaRicanColonSet INSTANCE = new CostaRicanColonSet();

    public CostaRicanColonSet() {
        super(R.string.crc_localname, CollectionsKt.toList(CrcDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-14856655681169L), CrcDenominations.getDenominationsByCode(), CrcDenominations.getConfig(), null, null, CurrencyRegion.UsWest1Region.instance, 192, null);
    }
}
