/*
 * Singleton currency built from a local-name string resource and a decoded string, handed to the
 * Currency base constructor.
 */
package app.currency;

import unnamed.StringDecoder;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class QarCurrency extends Currency {

    public static final QarCurrency instance = new QarCurrency();

    public QarCurrency() {
        super(R.string.qar_localname, StringDecoder.decode(-16840930571921L));
    }
}
