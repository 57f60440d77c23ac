/*
 * Builds one currency set from the tables in TndDenominations, a StringTable code, the AfSouth1
 * region, the value 192 and nulls for the other options, exposed as the shared INSTANCE.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class TndCurrencySet extends CurrencySet {
    public static final TndCurrencySet INSTANCE = new TndCurrencySet();

    public TndCurrencySet() {
        // getDenominationsByIndex feeds two arguments: a new list of the map's values, in its
        // iteration order, and the map itself, so both views come from one source.
        super(
                R.string.tnd_localname,
                CollectionsKt.toList(TndDenominations.getDenominationsByIndex().values()),
                false,
                StringTable.lookupString(-14014842091153L),
                TndDenominations.getDenominationsByIndex(),
                TndDenominations.getClassifierSettings(),
                null,
                null,
                CurrencyRegion.AfSouth1Region.instance,
                192,
                null
        );
    }
}
