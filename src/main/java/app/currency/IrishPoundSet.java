/*
 * Builds an Irish pound CurrencySet from IepDenominations. It passes the code-keyed map, a list
 * copy of its values and its classifier to CurrencySet, in the EuCentral1Region region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/** Denominations of Irish pound */
public final class IrishPoundSet extends CurrencySet {
    public static final IrishPoundSet instance = new IrishPoundSet();

    public IrishPoundSet() {
        // Unlike the other sets shown, this one fills the seventh argument with
        // IrishPoundCurrency.instance.getIso4217() and passes 128 instead of 192, so
        // IrishPoundCurrency initializes first.
        super(R.string.iep_localname,
                CollectionsKt.toList(IepDenominations.getDenominationsByCode().values()),
                false,
                StringTable.lookupString(-15389231625873L),
                IepDenominations.getDenominationsByCode(),
                IepDenominations.getClassifier(),
                IrishPoundCurrency.instance.getIso4217(),
                null,
                CurrencyRegion.EuCentral1Region.instance,
                128,
                null);
    }
}
