/*
 * Holds one shared PhilippinesCurrency, created when the class loads from R.string.php_localname
 * and a string that StringCipher.lookupString resolves from a fixed key.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class PhilippinesCurrency extends Currency {
    public static final PhilippinesCurrency instance;

    public PhilippinesCurrency() {
        super(R.string.php_localname, StringCipher.lookupString(-13843043399313L));
    }

    static {
        PhilippinesCurrency currency = new PhilippinesCurrency();
        instance = currency;
    }
}
