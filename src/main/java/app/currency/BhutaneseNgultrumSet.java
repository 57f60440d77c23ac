/*
 * Exposes the Bhutanese ngultrum as a shared CurrencySet built from NgultrumDenominations: its
 * code map, a list copied from that map's values, its config and CurrencyRegion.ApSouth1Region.
 * The list follows HashMap iteration order, not face value.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class BhutaneseNgultrumSet extends CurrencySet {
    public static final BhutaneseNgultrumSet INSTANCE = new BhutaneseNgultrumSet();

    public BhutaneseNgultrumSet() {
        super(R.string.btn_localname, CollectionsKt.toList(NgultrumDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-15969052210833L), NgultrumDenominations.getDenominationsByCode(), NgultrumDenominations.getConfig(), null, null, CurrencyRegion.ApSouth1Region.instance, 192, null);
    }
}
