/*
 * Builds the LKR CurrencySet from LkrDenominations: the map's values as a list, the map itself and
 * getClassifier's setting, plus ApSoutheast1Region and a StringTable string. The list order comes
 * from HashMap iteration, not key order.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;


public final class LkrCurrencySet extends CurrencySet {

    public static final LkrCurrencySet instance = new LkrCurrencySet();

    public LkrCurrencySet() {
        super(com.valdanex.selrarex.sdk.R.string.lkr_localname, CollectionsKt.toList(LkrDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-16407138875025L), LkrDenominations.getDenominationsByCode(), LkrDenominations.getClassifier(), null, null, CurrencyRegion.ApSoutheast1Region.instance, 192, null);
    }
}
