/*
 * Builds a lek CurrencySet from AllDenominations. It passes the code-keyed denomination map, a
 * list copy of that map's values and the AllDenominations classifier to CurrencySet, along with
 * the EuCentral1Region region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/** Denominations of Albanian lek */
public final class AlbanianLekSet extends CurrencySet {
    public static final AlbanianLekSet instance = new AlbanianLekSet();

    public AlbanianLekSet() {
        // Every argument is fixed, so each instance, including the shared one in instance, is
        // configured identically; the list follows the map's iteration order.
        super(R.string.all_localname,
                CollectionsKt.toList(AllDenominations.getDenominationsByCode().values()),
                false,
                StringTable.lookupString(-17528125339281L),
                AllDenominations.getDenominationsByCode(),
                AllDenominations.getClassifier(),
                null,
                null,
                CurrencyRegion.EuCentral1Region.instance,
                192,
                null);
    }
}
