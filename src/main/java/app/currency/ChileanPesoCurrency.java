/*
 * Defines the Chilean peso as a Currency from the clp_localname entry and a StringLookup string,
 * with one shared instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class ChileanPesoCurrency extends Currency {

    public static final ChileanPesoCurrency instance = new ChileanPesoCurrency();

    public ChileanPesoCurrency() {
        super(
            R.string.clp_localname,
            StringLookup.lookupString(-17631204554385L)
        );
    }

}
