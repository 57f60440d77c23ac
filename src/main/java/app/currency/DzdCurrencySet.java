/*
 * Builds one currency set from the tables in DzdDenominations, a StringTable code, the AfSouth1
 * region, the value 192 and nulls for the other options, exposed as the shared INSTANCE.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class DzdCurrencySet extends CurrencySet {
    public static final DzdCurrencySet INSTANCE = new DzdCurrencySet();

    public DzdCurrencySet() {
        // getDenominationsByIndex feeds two arguments: a new list of the map's values, in its
        // iteration order, and the map itself, so both views come from one source.
        super(
                R.string.dzd_localname,
                CollectionsKt.toList(DzdDenominations.getDenominationsByIndex().values()),
                false,
                StringTable.lookupString(-17729988802193L),
                DzdDenominations.getDenominationsByIndex(),
                DzdDenominations.getClassifierSettings(),
                null,
                null,
                CurrencyRegion.AfSouth1Region.instance,
                192,
                null
        );
    }
}
