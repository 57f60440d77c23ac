/*
 * Builds one shared CurrencySet from QarDenominations' index map and classifier settings, bound to
 * CurrencyRegion.MeSouth1Region, with an EncodedStrings value resolved at class initialization.
 */
package app.currency;

import text.codec.table.EncodedStrings;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class QarCurrencySet extends CurrencySet {
    public static final QarCurrencySet instance = new QarCurrencySet();
    public QarCurrencySet() {
        // The list argument comes from the map's values, so its order follows HashMap iteration,
        // not face value.
        super(R.string.qar_localname, CollectionsKt.toList(QarDenominations.getDenominationsByIndex().values()), false,
                EncodedStrings.decode(-17489470633617L), QarDenominations.getDenominationsByIndex(),
                QarDenominations.getClassifierSettings(), null, null,
                CurrencyRegion.MeSouth1Region.instance, 192, null);
    }

}
