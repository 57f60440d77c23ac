package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

/**
 * The single instance is created when the class loads. Its constructor reads
 * TurkishLiraDenominations, which loads that class first.
 */
public final class TurkishLiraSet extends CurrencySet {

    public static final TurkishLiraSet instance = new TurkishLiraSet();

    public TurkishLiraSet() {
        // The same denomination map is passed twice, once through CollectionsKt.toList over its values
        // and once whole.
        super(R.string.try_localname, CollectionsKt.toList(TurkishLiraDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-15075699013265L), TurkishLiraDenominations.getDenominationsByCode(), TurkishLiraDenominations.getClassifierConfig(), null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
    }
}
