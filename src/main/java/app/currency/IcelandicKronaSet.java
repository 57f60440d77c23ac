/*
 * A CurrencySet subclass shared through INSTANCE. It is built from IskDenominations' code map, a
 * list of that map's values, its config, and the EuCentral1Region instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;


public final class IcelandicKronaSet extends CurrencySet {
    public static final IcelandicKronaSet INSTANCE = new IcelandicKronaSet();

    public IcelandicKronaSet() {
        super(R.string.isk_localname, CollectionsKt.toList(IskDenominations.getDenominationsByCode().values()), false, Texts.decode(-14238180390545L), IskDenominations.getDenominationsByCode(), IskDenominations.getConfig(), null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
    }
}
