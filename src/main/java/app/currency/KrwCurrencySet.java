/*
 * Builds one currency set from the tables in KrwDenominations, a StringTable code, the
 * ApNortheast2 region, the value 192 and nulls for the other options, exposed as the shared
 * INSTANCE.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class KrwCurrencySet extends CurrencySet {
    public static final KrwCurrencySet INSTANCE = new KrwCurrencySet();

    public KrwCurrencySet() {
        // getDenominationsByIndex feeds two arguments: a new list of the map's values, in its
        // iteration order, and the map itself, so both views come from one source.
        super(
                R.string.krw_localname,
                CollectionsKt.toList(KrwDenominations.getDenominationsByIndex().values()),
                false,
                StringTable.lookupString(-17274722268817L),
                KrwDenominations.getDenominationsByIndex(),
                KrwDenominations.getClassifierSettings(),
                null,
                null,
                CurrencyRegion.ApNortheast2Region.instance,
                192,
                null
        );
    }
}
