package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/**
 * The single instance is created at class load. Its constructor reads DominicanPesoDenominations,
 * which loads that class first.
 */
public final class DominicanPesoSet extends CurrencySet {

    public static final DominicanPesoSet instance = new DominicanPesoSet();

    public DominicanPesoSet() {
        // The same map is passed twice, once through CollectionsKt.toList over its values and once whole.
        super(R.string.dop_localname, CollectionsKt.toList(DominicanPesoDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-18614752065169L), DominicanPesoDenominations.getDenominationsByCode(), DominicanPesoDenominations.getClassifierConfig(), null, null, CurrencyRegion.UsWest1Region.instance, 192, null);
    }
}
