/*
 * Builds the Zambian kwacha currency set from ZambianKwachaDenominations: its code map, a list of
 * that map's values and its classifier config, together with the AfSouth1 region. One shared
 * instance is made at class load.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/** Contains components of the currency set of Zambia. */
public final class ZambianKwachaCurrencySet extends CurrencySet {

    public static final ZambianKwachaCurrencySet instance =
        new ZambianKwachaCurrencySet();

    public ZambianKwachaCurrencySet() {
        // Both the list and the map come from getDenominationsByCode, so they hold the same
        // denominations.
        super(
            R.string.zmw_localname,
            CollectionsKt.toList(
                ZambianKwachaDenominations.getDenominationsByCode().values()
            ),
            false,
            StringLookup.lookupString(-17227477628561L),
            ZambianKwachaDenominations.getDenominationsByCode(),
            ZambianKwachaDenominations.getClassifierConfig(),
            null,
            null,
            CurrencyRegion.AfSouth1Region.instance,
            192,
            null
        );
    }

}
