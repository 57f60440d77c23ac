package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/**
 * Afghan afghani notes from the one static AfghanAfghaniDenominations table; the model name is the
 * currency's code.
 */
public final class AfghanAfghaniSet extends CurrencySet {
    public static final AfghanAfghaniSet instance = new AfghanAfghaniSet();

    public AfghanAfghaniSet() {
        super(R.string.afn_localname, CollectionsKt.toList(AfghanAfghaniDenominations.getDenominationsByCode().values()), false, AfghanAfghani.INSTANCE.getIso4217(), AfghanAfghaniDenominations.getDenominationsByCode(), AfghanAfghaniDenominations.getClassifierConfig(), null, null, CurrencyRegion.ApSouth1Region.instance, 192, null);
    }
}
