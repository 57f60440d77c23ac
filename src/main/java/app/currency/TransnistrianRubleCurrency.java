/*
 * Defines the Transnistrian ruble as a Currency from the prb_localname entry and a string resolved
 * through StringLookup, with one shared instance created at class load.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

/** A Transnistrian ruble is the currency of Transnistria. */
public final class TransnistrianRubleCurrency extends Currency {

    public static final TransnistrianRubleCurrency instance =
        new TransnistrianRubleCurrency();

    public TransnistrianRubleCurrency() {
        super(
            R.string.prb_localname,
            StringLookup.lookupString(-16647657043601L)
        );
    }

}
