/*
 * Builds one shared PEN CurrencySet from PenDenominations and its classifier, placed in the
 * SaEast1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class PenCurrencySet extends CurrencySet {
    public static final PenCurrencySet instance = new PenCurrencySet();

    public PenCurrencySet() {
        // Class loading creates the instance, which pulls in PenDenominations' map and classifier;
        // the list copy follows HashMap order.
        super(R.string.pen_localname, CollectionsKt.toList(PenDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-18412888602257L), PenDenominations.getDenominationsByCode(), PenDenominations.getClassifier(), null, null, CurrencyRegion.SaEast1Region.instance, 192, null);
    }
}
