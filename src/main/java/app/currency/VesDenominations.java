/*
 * Declares the eight VES notes, 2 to 500, as shared Denomination constants tied to
 * VesCurrency.instance, each with two string resources and a vibration pattern rising from FIRST
 * to EIGHT in order of value. A HashMap keyed by integer code points at these same objects, and a
 * NeuralNetworkSetting sits beside it; the getters return the fields directly. Static field
 * initializers run in text order, so the notes exist before the map is filled and the classifier
 * is set last.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class VesDenominations {
    public static final NeuralNetworkSetting classifier;
    /**
     * The three smallest notes, ves2, ves5 and ves10, pass true as the last argument; ves20 and
     * above pass false.
     */
    public static final Denomination ves2 = new Denomination(2.0f, VibrationPattern.FIRST, R.string.ves_2_word, R.string.ves_2_word_full, VesCurrency.instance, true);
    public static final Denomination ves5 = new Denomination(5.0f, VibrationPattern.SECOND, R.string.ves_5_word, R.string.ves_5_word_full, VesCurrency.instance, true);
    public static final Denomination ves10 = new Denomination(10.0f, VibrationPattern.THIRD, R.string.ves_10_word, R.string.ves_10_word_full, VesCurrency.instance, true);
    public static final Denomination ves20 = new Denomination(20.0f, VibrationPattern.FOURTH, R.string.ves_20_word, R.string.ves_20_word_full, VesCurrency.instance, false);
    public static final Denomination ves50 = new Denomination(50.0f, VibrationPattern.FIFTH, R.string.ves_50_word, R.string.ves_50_word_full, VesCurrency.instance, false);
    public static final Denomination ves100 = new Denomination(100.0f, VibrationPattern.SIXTH, R.string.ves_100_word, R.string.ves_100_word_full, VesCurrency.instance, false);
    public static final Denomination ves200 = new Denomination(200.0f, VibrationPattern.SEVENTH, R.string.ves_200_word, R.string.ves_200_word_full, VesCurrency.instance, false);
    public static final Denomination ves500 = new Denomination(500.0f, VibrationPattern.EIGHT, R.string.ves_500_word, R.string.ves_500_word_full, VesCurrency.instance, false);
    /**
     * Codes 2 to 9 follow the text order of the values (10, 100, 2, 20, 200, 5, 50, 500): get(4)
     * gives ves2 and get(9) gives ves500, while 1 and 10 give null.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, ves10), TuplesKt.to(3, ves100), TuplesKt.to(4, ves2), TuplesKt.to(5, ves20), TuplesKt.to(6, ves200), TuplesKt.to(7, ves5), TuplesKt.to(8, ves50), TuplesKt.to(9, ves500));

    static {
        // First argument 10 is two more than the eight mapped notes.
        classifier = new NeuralNetworkSetting(10, 224, 0.0f, 0, 0, 28);
    }

    public static final Denomination getVes2() {
        return ves2;
    }

    public static final Denomination getVes5() {
        return ves5;
    }

    public static final Denomination getVes10() {
        return ves10;
    }

    public static final Denomination getVes20() {
        return ves20;
    }

    public static final Denomination getVes50() {
        return ves50;
    }

    public static final Denomination getVes100() {
        return ves100;
    }

    public static final Denomination getVes200() {
        return ves200;
    }

    public static final Denomination getVes500() {
        return ves500;
    }

    /**
     * Returns the field itself, not a copy, so every caller shares one mutable HashMap.
     */
    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }
}
