/*
 * Builds one shared currency set from DanishKroneDenominations: its note list, code map and
 * classification, a StringTable string and the EuCentral1Region instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class DanishKroneSet extends CurrencySet {

    public static final DanishKroneSet instance = new DanishKroneSet();

    public DanishKroneSet() {
        // The list copies the map's values, so its order follows map iteration, not note value.
        super(R.string.dkk_localname, CollectionsKt.toList(DanishKroneDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-15689879336593L), DanishKroneDenominations.getDenominationsByCode(), DanishKroneDenominations.getClassification(), null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
    }
}
