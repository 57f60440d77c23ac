/*
 * A Currency subclass shared through INSTANCE, built from the all_localname string resource and a
 * Texts.decode value.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class AlbanianLek extends Currency {
    public static final AlbanianLek INSTANCE = new AlbanianLek();

    public AlbanianLek() {
        super(R.string.all_localname, Texts.decode(-17334851810961L));
    }
}
