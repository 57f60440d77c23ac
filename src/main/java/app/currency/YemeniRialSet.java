/*
 * Exposes the Yemeni rial as a shared CurrencySet built from YemeniRialDenominations: its code
 * map, a list of that map's values in HashMap iteration order, its getClassifier() setting and
 * CurrencyRegion.MeSouth1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class YemeniRialSet extends CurrencySet {
    public static final YemeniRialSet INSTANCE = new YemeniRialSet();

    public YemeniRialSet() {
        super(R.string.yer_localname, CollectionsKt.toList(YemeniRialDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-15891742799505L), YemeniRialDenominations.getDenominationsByCode(), YemeniRialDenominations.getClassifier(), null, null, CurrencyRegion.MeSouth1Region.instance, 192, null);
    }
}
