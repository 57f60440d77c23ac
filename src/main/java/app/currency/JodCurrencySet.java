/*
 * Builds the JOD CurrencySet from JordanianDinarDenominations: the map's values as a list, the map
 * itself and getClassifier's setting, plus MeSouth1Region and a StringTable string. The list order
 * comes from HashMap iteration, not from key order.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;


public final class JodCurrencySet extends CurrencySet {

    public static final JodCurrencySet instance = new JodCurrencySet();

    public JodCurrencySet() {
        super(com.valdanex.selrarex.sdk.R.string.jod_localname, CollectionsKt.toList(JordanianDinarDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-16965484623505L), JordanianDinarDenominations.getDenominationsByCode(), JordanianDinarDenominations.getClassifier(), null, null, CurrencyRegion.MeSouth1Region.instance, 192, null);
    }
}
