/*
 * Builds one shared LYD CurrencySet from LibyanDinarDenominations, placed in the AfSouth1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class LydCurrencySet extends CurrencySet {
    public static final LydCurrencySet instance = new LydCurrencySet();

    public LydCurrencySet() {
        // Creating the instance initializes LibyanDinarDenominations through its getters; the list
        // copies that map's values in HashMap iteration order.
        super(R.string.lyd_localname, CollectionsKt.toList(LibyanDinarDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-14611842545297L), LibyanDinarDenominations.getDenominationsByCode(), LibyanDinarDenominations.getClassifier(), null, null, CurrencyRegion.AfSouth1Region.instance, 192, null);
    }
}
