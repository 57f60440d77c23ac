/*
 * Exposes the Nicaraguan cordoba as a shared CurrencySet built from
 * NicaraguanCordobaDenominations: its code map, a list of that map's values in HashMap iteration
 * order, its getClassifier() setting and CurrencyRegion.UsWest1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class NicaraguanCordobaSet extends CurrencySet {
    public static final NicaraguanCordobaSet INSTANCE = new NicaraguanCordobaSet();

    public NicaraguanCordobaSet() {
        super(R.string.nio_localname, CollectionsKt.toList(NicaraguanCordobaDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-17794413311633L), NicaraguanCordobaDenominations.getDenominationsByCode(), NicaraguanCordobaDenominations.getClassifier(), null, null, CurrencyRegion.UsWest1Region.instance, 192, null);
    }
}
