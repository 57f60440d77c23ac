package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

/** Denominations of Mauritian rupee */
public final class MauritianRupeeSet extends CurrencySet {
    /**
     * Built once at class initialization; the public constructor still allows further instances.
     */
    public static final MauritianRupeeSet instance = new MauritianRupeeSet();

    public MauritianRupeeSet() {
        // Shares CurrencyGroup2 and 192 with the Nigerian and West African CFA sets.
        super(R.string.mur_localname,
                j.p.s.R(MauritianRupeeDenominations.getDenominationsByCode().values()),
                false,
                StringTable.lookupString(-17197412857489L),
                MauritianRupeeDenominations.getDenominationsByCode(),
                MauritianRupeeDenominations.getClassifierConfig(),
                null,
                null,
                CurrencyRegion.AfSouth1Region.instance,
                192,
                null);
    }
}
