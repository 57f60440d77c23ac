/*
 * Builds one shared PHP CurrencySet from PhilippinePesoDenominations, placed in the
 * ApSoutheast1Region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class PhpCurrencySet extends CurrencySet {
    public static final PhpCurrencySet instance = new PhpCurrencySet();

    public PhpCurrencySet() {
        // The denominations list is a copy of the map's values, so a later change to the map does
        // not reach it.
        super(R.string.php_localname, CollectionsKt.toList(PhilippinePesoDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-13503740982929L), PhilippinePesoDenominations.getDenominationsByCode(), PhilippinePesoDenominations.getClassifier(), null, null, CurrencyRegion.ApSoutheast1Region.instance, 192, null);
    }
}
