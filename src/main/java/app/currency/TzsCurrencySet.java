package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/**
 * Tanzanian shilling notes from the one static TzsDenominations table; the model name is the
 * currency's code.
 */
public final class TzsCurrencySet extends CurrencySet {
    public static final TzsCurrencySet instance = new TzsCurrencySet();

    public TzsCurrencySet() {
        super(R.string.tzs_localname, CollectionsKt.toList(TzsDenominations.getDenominationsByCode().values()), false, TanzanianShillingCurrency.instance.getIso4217(), TzsDenominations.getDenominationsByCode(), TzsDenominations.getConfig(), null, null, CurrencyRegion.AfSouth1Region.instance, 192, null);
    }
}
