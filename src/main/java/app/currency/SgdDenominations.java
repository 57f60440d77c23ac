/*
 * Five notes of one currency (2, 5, 10, 50 and 100) are built once as shared Denomination objects
 * at class load, with classification settings and a map from integer code to note. Vibration
 * patterns FIRST to FIFTH rise with value, and the map and getters share the same instances.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class SgdDenominations {

    /**
     * The last flag is true only for the two lowest notes, 2 and 5.
     */
    public static final Denomination denomination2 = new Denomination(2.0f, VibrationPattern.FIRST, R.string.sgd_2_word, R.string.sgd_2_word_full, SgdCurrency.instance, true);
    public static final Denomination denomination5 = new Denomination(5.0f, VibrationPattern.SECOND, R.string.sgd_5_word, R.string.sgd_5_word_full, SgdCurrency.instance, true);
    public static final Denomination denomination10 = new Denomination(10.0f, VibrationPattern.THIRD, R.string.sgd_10_word, R.string.sgd_10_word_full, SgdCurrency.instance, false);
    public static final Denomination denomination50 = new Denomination(50.0f, VibrationPattern.FOURTH, R.string.sgd_50_word, R.string.sgd_50_word_full, SgdCurrency.instance, false);
    public static final Denomination denomination100 = new Denomination(100.0f, VibrationPattern.FIFTH, R.string.sgd_100_word, R.string.sgd_100_word_full, SgdCurrency.instance, false);

    public static final NeuralNetworkSetting classificationConfig = new NeuralNetworkSetting(7, 224, 0.0f, 0, 0, 28);

    /**
     * Codes 2 to 6 follow the text order of the values ("10", "100", "2", "5", "50"). For example,
     * code 4 gives 2, not 10. The map must come after the note fields, because Java rejects a
     * simple-name forward reference to them in an initializer.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(2, denomination10),
            TuplesKt.to(3, denomination100),
            TuplesKt.to(4, denomination2),
            TuplesKt.to(5, denomination5),
            TuplesKt.to(6, denomination50)
    );        public static final Denomination getDenomination50() {
        return denomination50;
    }

    public static final Denomination getDenomination2() {
        return denomination2;
    }

    public static final Denomination getDenomination5() {
        return denomination5;
    }

    public static final Denomination getDenomination10() {
        return denomination10;
    }    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassificationConfig() {
        return classificationConfig;
    }    public static final Denomination getDenomination100() {
        return denomination100;
    }


}
