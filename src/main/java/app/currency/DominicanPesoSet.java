package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

/**
 * The single instance is created at class load. Its constructor reads DominicanPesoDenominations,
 * which loads that class first.
 */
public final class DominicanPesoSet extends CurrencySet {

    public static final DominicanPesoSet instance = new DominicanPesoSet();

    public DominicanPesoSet() {
        // The same map is passed twice, once through j.p.s.R over its values and once whole.
        super(R.string.dop_localname, j.p.s.R(DominicanPesoDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-18614752065169L), DominicanPesoDenominations.getDenominationsByCode(), DominicanPesoDenominations.getClassifierConfig(), null, null, CurrencyRegion.UsWest1Region.instance, 192, null);
    }
}
