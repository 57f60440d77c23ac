/*
 * A CurrencySet subclass shared through INSTANCE. It takes UzsDenominations' map, a list of its
 * values, its classification config and the ApSouth1Region instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;


public final class UzbekSomSet extends CurrencySet {
    public static final UzbekSomSet INSTANCE = new UzbekSomSet();

    public UzbekSomSet() {
        super(R.string.uzs_localname, CollectionsKt.toList(UzsDenominations.getDenominationsByKey().values()), false, Texts.decode(-17987686839953L), UzsDenominations.getDenominationsByKey(), UzsDenominations.getClassificationConfig(), null, null, CurrencyRegion.ApSouth1Region.instance, 192, null);
    }
}
