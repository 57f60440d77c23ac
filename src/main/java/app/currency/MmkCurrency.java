package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

/** The Myanmar kyat. */
public final class MmkCurrency extends Currency {

    public static final MmkCurrency instance = new MmkCurrency();

    public MmkCurrency() {
        super(R.string.mmk_localname, "MMK");
    }
}
