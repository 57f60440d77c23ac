/*
 * Creates the single UruguayCurrency instance when the class loads, pairing R.string.uyu_localname
 * with the string that StringCipher.lookupString returns for its own key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class UruguayCurrency extends Currency {
    public static final UruguayCurrency instance;

    public UruguayCurrency() {
        super(R.string.uyu_localname, StringCipher.lookupString(-15277562476177L));
    }

    static {
        UruguayCurrency currency = new UruguayCurrency();
        instance = currency;
    }
}
