/*
 * A Currency subclass shared through INSTANCE, built from the kes_localname string resource and a
 * Texts.decode value.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class KenyanShilling extends Currency {
    public static final KenyanShilling INSTANCE = new KenyanShilling();

    public KenyanShilling() {
        super(R.string.kes_localname, Texts.decode(-14285425030801L));
    }
}
