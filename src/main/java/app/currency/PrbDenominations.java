/*
 * Seven notes of one currency (1 to 200) are built once as shared Denomination objects at class
 * load, alongside classification settings and a map from integer code to note. Vibration patterns
 * rise with value from FIRST to SEVENTH. The getters and the map expose the same instances, so any
 * note reached by code equals, by reference, the one from its getter.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class PrbDenominations {

    /**
     * The last flag is true only for the two lowest notes, 1 and 5, matching the other tables,
     * where it marks the two smallest values.
     */
    public static final Denomination denomination1 = new Denomination(1.0f, VibrationPattern.FIRST, R.string.prb_1_word, R.string.prb_1_word_full, TransnistrianRubleCurrency.instance, true);
    public static final Denomination denomination5 = new Denomination(5.0f, VibrationPattern.SECOND, R.string.prb_5_word, R.string.prb_5_word_full, TransnistrianRubleCurrency.instance, true);
    public static final Denomination denomination10 = new Denomination(10.0f, VibrationPattern.THIRD, R.string.prb_10_word, R.string.prb_10_word_full, TransnistrianRubleCurrency.instance, false);
    public static final Denomination denomination25 = new Denomination(25.0f, VibrationPattern.FOURTH, R.string.prb_25_word, R.string.prb_25_word_full, TransnistrianRubleCurrency.instance, false);
    public static final Denomination denomination50 = new Denomination(50.0f, VibrationPattern.FIFTH, R.string.prb_50_word, R.string.prb_50_word_full, TransnistrianRubleCurrency.instance, false);
    public static final Denomination denomination100 = new Denomination(100.0f, VibrationPattern.SIXTH, R.string.prb_100_word, R.string.prb_100_word_full, TransnistrianRubleCurrency.instance, false);
    public static final Denomination denomination200 = new Denomination(200.0f, VibrationPattern.SEVENTH, R.string.prb_200_word, R.string.prb_200_word_full, TransnistrianRubleCurrency.instance, false);

    /**
     * These match the PKR settings, the other seven-note table.
     */
    public static final NeuralNetworkSetting classificationConfig = new NeuralNetworkSetting(9, 224, 0.0f, 0, 0, 28);
    /**
     * Codes 2 to 8 follow the text order of the values ("1", "10", "100", "200", "25", "5", "50").
     * For example, code 6 gives 25 and code 7 gives 5. The map must follow the note fields, since
     * Java forbids forward references to them by simple name here.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(2, denomination1),
            TuplesKt.to(3, denomination10),
            TuplesKt.to(4, denomination100),
            TuplesKt.to(5, denomination200),
            TuplesKt.to(6, denomination25),
            TuplesKt.to(7, denomination5),
            TuplesKt.to(8, denomination50)
    );        public static final Denomination getDenomination25() {
        return denomination25;
    }

    public static final Denomination getDenomination100() {
        return denomination100;
    }

    public static final Denomination getDenomination200() {
        return denomination200;
    }

    public static final Denomination getDenomination1() {
        return denomination1;
    }    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassificationConfig() {
        return classificationConfig;
    }    public static final Denomination getDenomination5() {
        return denomination5;
    }
    public static final Denomination getDenomination50() {
        return denomination50;
    }

    public static final Denomination getDenomination10() {
        return denomination10;
    }


}
