/*
 * Defines seven Qatari rial notes, 1 through 500, each with its own vibration pattern, word
 * resources and QarCurrency.instance. It also builds an integer-keyed map over them and one
 * NeuralNetworkSetting. The getters only return these static fields, which are fixed once the
 * class has initialized; none of them computes anything.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/** Denominations of Qatari rial */
public final class QarDenominations {
    public static final NeuralNetworkSetting classifierSettings;
    public static final HashMap<Integer, Denomination> denominationsByIndex;
    /**
     * Vibration patterns rise with value, FIRST through SEVENTH, and the final flag is true only
     * for the 1 and 5 notes.
     */
    public static final Denomination qar1 = new Denomination(1f, VibrationPattern.FIRST, R.string.qar_1_word,
            R.string.qar_1_word_full, QarCurrency.instance, true);
    public static final Denomination qar5 = new Denomination(5f, VibrationPattern.SECOND, R.string.qar_5_word,
            R.string.qar_5_word_full, QarCurrency.instance, true);
    public static final Denomination qar10 = new Denomination(10f, VibrationPattern.THIRD, R.string.qar_10_word,
            R.string.qar_10_word_full, QarCurrency.instance, false);
    public static final Denomination qar50 = new Denomination(50f, VibrationPattern.FOURTH, R.string.qar_50_word,
            R.string.qar_50_word_full, QarCurrency.instance, false);
    public static final Denomination qar100 = new Denomination(100f, VibrationPattern.FIFTH, R.string.qar_100_word,
            R.string.qar_100_word_full, QarCurrency.instance, false);
    public static final Denomination qar200 = new Denomination(200f, VibrationPattern.SIXTH, R.string.qar_200_word,
            R.string.qar_200_word_full, QarCurrency.instance, false);
    /**
     * The highest note takes SEVENTH, the only use of that pattern among the classes shown.
     */
    public static final Denomination qar500 = new Denomination(500f, VibrationPattern.SEVENTH, R.string.qar_500_word,
            R.string.qar_500_word_full, QarCurrency.instance, false);

    public static NeuralNetworkSetting getClassifierSettings() { return classifierSettings; }

    public static HashMap<Integer, Denomination> getDenominationsByIndex() { return denominationsByIndex; }

    public static Denomination getQar1() { return qar1; }

    public static Denomination getQar5() { return qar5; }

    public static Denomination getQar10() { return qar10; }

    public static Denomination getQar50() { return qar50; }

    public static Denomination getQar100() { return qar100; }

    public static Denomination getQar200() { return qar200; }

    public static Denomination getQar500() { return qar500; }

    static {
        // This block runs after the note initializers above, so the map holds the finished notes
        // rather than unset fields. The seven keys run from 2 to 8 and mostly do not follow value
        // order: get(2) gives qar1, get(6) gives qar5 and get(8) gives qar500. Key 1 is absent, so
        // get(1) returns null.
        denominationsByIndex = MapsKt.hashMapOf(TuplesKt.to(2, QarDenominations.qar1),
                TuplesKt.to(6, qar5), TuplesKt.to(3, qar10), TuplesKt.to(7, qar50),
                TuplesKt.to(4, qar100), TuplesKt.to(5, qar200), TuplesKt.to(8, qar500));
        // The first argument is 9 here, compared with 8 for the six tenge notes and 6 for the
        // four-note classes; the other arguments are the same.
        classifierSettings = new NeuralNetworkSetting(9, 224, 0f, 0, 0, 28);
    }
}
