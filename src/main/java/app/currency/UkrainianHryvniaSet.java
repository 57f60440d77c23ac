/*
 * A CurrencySet subclass shared through INSTANCE. It is built from UahDenominations' code map, a
 * list of that map's values, its classifier config, and the EuCentral1Region instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;


public final class UkrainianHryvniaSet extends CurrencySet {
    public static final UkrainianHryvniaSet INSTANCE = new UkrainianHryvniaSet();

    public UkrainianHryvniaSet() {
        super(R.string.uah_localname, CollectionsKt.toList(UahDenominations.getDenominationsByCode().values()), false, Texts.decode(-14491583461009L), UahDenominations.getDenominationsByCode(), UahDenominations.getClassifierConfig(), null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
    }
}
