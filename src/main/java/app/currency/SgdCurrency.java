package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

/** The Singapore dollar. */
public final class SgdCurrency extends Currency {

    public static final SgdCurrency instance = new SgdCurrency();

    public SgdCurrency() {
        super(R.string.sgd_localname, "SGD");
    }
}
