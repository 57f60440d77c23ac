/*
 * Defines five XAF denominations from 500 to 10000, each tied to CfaFranc.INSTANCE, with a map
 * from integer keys to them and a NeuralNetworkSetting. The map must stay below the Denomination
 * fields, since static fields initialize in textual order and an earlier map would capture nulls.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class XafDenominations {

    /**
     * Patterns rise FIRST to FIFTH with value; only 500 and 1000 pass true as the final argument.
     */
    public static final Denomination xaf500 = new Denomination(500f, VibrationPattern.FIRST, R.string.xaf_500_word, R.string.xaf_500_word_full, CfaFranc.INSTANCE, true);
    public static final Denomination xaf1000 = new Denomination(1000f, VibrationPattern.SECOND, R.string.xaf_1000_word, R.string.xaf_1000_word_full, CfaFranc.INSTANCE, true);
    public static final Denomination xaf2000 = new Denomination(2000f, VibrationPattern.THIRD, R.string.xaf_2000_word, R.string.xaf_2000_word_full, CfaFranc.INSTANCE, false);
    public static final Denomination xaf5000 = new Denomination(5000f, VibrationPattern.FOURTH, R.string.xaf_5000_word, R.string.xaf_5000_word_full, CfaFranc.INSTANCE, false);
    public static final Denomination xaf10000 = new Denomination(10_000f, VibrationPattern.FIFTH, R.string.xaf_10000_word, R.string.xaf_10000_word_full, CfaFranc.INSTANCE, false);

    public static Denomination getXaf5000() {
        return xaf5000;
    }

    public static Denomination getXaf2000() {
        return xaf2000;
    }

    public static Denomination getXaf500() {
        return xaf500;
    }

    public static Denomination getXaf1000() {
        return xaf1000;
    }

    /**
     * Keys 2 to 6 follow the text order of the face values: 1000, 10000, 2000, 500, 5000. Key 5 is
     * therefore 500, the smallest value, and keys 0 and 1 return null.
     */
    public static final HashMap<Integer, Denomination> denominationsByKey = MapsKt.hashMapOf(
            TuplesKt.to(2, xaf1000),
            TuplesKt.to(3, xaf10000),
            TuplesKt.to(4, xaf2000),
            TuplesKt.to(5, xaf500),
            TuplesKt.to(6, xaf5000)
    );
    public static HashMap<Integer, Denomination> getDenominationsByKey() {
        return denominationsByKey;
    }

    /**
     * The first argument, 7, is one more than the highest key, 6.
     */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(7, 224, 0, 0, 0, 28);
    public static NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static Denomination getXaf10000() {
        return xaf10000;
    }
}
