/*
 * A Currency subclass shared through INSTANCE, whose constructor passes the xcd_localname string
 * resource and a Texts.decode result to Currency.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class EasternCaribbeanDollar extends Currency {
    public static final EasternCaribbeanDollar INSTANCE = new EasternCaribbeanDollar();

    public EasternCaribbeanDollar() {
        super(R.string.xcd_localname, Texts.decode(-14530238166673L));
    }
}
