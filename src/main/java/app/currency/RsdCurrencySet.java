/*
 * Builds the RSD CurrencySet from SerbianDinarDenominations: the map's values as a list, the map
 * itself and its classifier setting, plus EuCentral1Region and a StringTable string. The list
 * order comes from HashMap iteration, not from key order.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;


public final class RsdCurrencySet extends CurrencySet {

    public static final RsdCurrencySet instance = new RsdCurrencySet();

    public RsdCurrencySet() {
        super(com.valdanex.selrarex.sdk.R.string.rsd_localname, CollectionsKt.toList(SerbianDinarDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-15341986985617L), SerbianDinarDenominations.getDenominationsByCode(), SerbianDinarDenominations.getClassifierConfig(), null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
    }
}
