package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

/**
 * Uses getDenominationsByCode and getClassifier, unlike the Kzt and Qar sets. Shares
 * CurrencyGroup2 with KmfCurrencySet.
 */
public final class GhsCurrencySet extends CurrencySet {
    public static final GhsCurrencySet instance = new GhsCurrencySet();
    public GhsCurrencySet() {
        super(R.string.ghs_localname, j.p.s.R(GhanaianCediDenominations.getDenominationsByCode().values()), false,
                EncodedStrings.decode(-13907467908753L), GhanaianCediDenominations.getDenominationsByCode(),
                GhanaianCediDenominations.getClassifier(),
                null, null, ClassifierSettings.CurrencyGroup2.INSTANCE,
                192, null);
    }

}
