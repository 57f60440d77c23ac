/*
 * Five notes of one currency (10, 20, 50, 100 and 200) are built once as shared Denomination
 * objects at class load, along with classification settings and a map from integer code to note.
 * The map and the getters hand out the same instances, so a note reached either way compares equal
 * by reference.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class ChfDenominations {

    /**
     * Vibration patterns FIRST to FIFTH follow ascending value, and the last flag is true only for
     * the two lowest notes, 10 and 20.
     */
    public static final Denomination denomination10 = new Denomination(10.0f, VibrationPattern.FIRST, R.string.chf_10_word, R.string.chf_10_word_full, ChfCurrency.instance, true);
    public static final Denomination denomination20 = new Denomination(20.0f, VibrationPattern.SECOND, R.string.chf_20_word, R.string.chf_20_word_full, ChfCurrency.instance, true);
    public static final Denomination denomination50 = new Denomination(50.0f, VibrationPattern.THIRD, R.string.chf_50_word, R.string.chf_50_word_full, ChfCurrency.instance, false);
    public static final Denomination denomination100 = new Denomination(100.0f, VibrationPattern.FOURTH, R.string.chf_100_word, R.string.chf_100_word_full, ChfCurrency.instance, false);
    public static final Denomination denomination200 = new Denomination(200.0f, VibrationPattern.FIFTH, R.string.chf_200_word, R.string.chf_200_word_full, ChfCurrency.instance, false);

    public static final NeuralNetworkSetting classificationConfig = new NeuralNetworkSetting(7, 224, 0.0f, 0, 0, 28);

    /**
     * Codes 1 to 5 follow the text order of the values ("10", "100", "20", "200", "50"). For
     * example, code 4 gives the 200 note, not the 100. The map sits below the note fields because
     * an initializer cannot refer to them by simple name before they are declared.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(1, denomination10),
            TuplesKt.to(2, denomination100),
            TuplesKt.to(3, denomination20),
            TuplesKt.to(4, denomination200),
            TuplesKt.to(5, denomination50)
    );        public static final Denomination getDenomination50() {
        return denomination50;
    }

    public static final Denomination getDenomination20() {
        return denomination20;
    }

    public static final Denomination getDenomination200() {
        return denomination200;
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
