/*
 * Builds the JMD CurrencySet from JamaicanDollarDenominations: the map's values as a list, the map
 * itself and its classifier setting, plus UsWest1Region and a StringTable string. The list order
 * comes from HashMap iteration, not from key order.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;


public final class JmdCurrencySet extends CurrencySet {

    public static final JmdCurrencySet instance = new JmdCurrencySet();

    public JmdCurrencySet() {
        super(com.valdanex.selrarex.sdk.R.string.jmd_localname, CollectionsKt.toList(JamaicanDollarDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-18309809387153L), JamaicanDollarDenominations.getDenominationsByCode(), JamaicanDollarDenominations.getClassifierConfig(), null, null, CurrencyRegion.UsWest1Region.instance, 192, null);
    }
}
