/*
 * Declares the seven EUR notes as shared Denomination constants tied to EuroCurrency.instance,
 * each with a face value, two string resources and a vibration pattern running FIRST to SEVENTH in
 * order of value. denominationsByCode maps codes 1 to 7 onto these same objects and sits beside a
 * NeuralNetworkSetting; every getter returns a field unchanged. Field initializers run top to
 * bottom, so the notes must stay above the map that reads them.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class EurDenominations {
    public static final NeuralNetworkSetting classifier;
    /**
     * eur5 and eur10 pass true as the final argument; every larger note passes false.
     */
    public static final Denomination eur5 = new Denomination(5.0f, VibrationPattern.FIRST, R.string.eur_5_word, R.string.eur_5_word_full, EuroCurrency.instance, true);
    public static final Denomination eur10 = new Denomination(10.0f, VibrationPattern.SECOND, R.string.eur_10_word, R.string.eur_10_word_full, EuroCurrency.instance, true);
    public static final Denomination eur20 = new Denomination(20.0f, VibrationPattern.THIRD, R.string.eur_20_word, R.string.eur_20_word_full, EuroCurrency.instance, false);
    public static final Denomination eur50 = new Denomination(50.0f, VibrationPattern.FOURTH, R.string.eur_50_word, R.string.eur_50_word_full, EuroCurrency.instance, false);
    public static final Denomination eur100 = new Denomination(100.0f, VibrationPattern.FIFTH, R.string.eur_100_word, R.string.eur_100_word_full, EuroCurrency.instance, false);
    public static final Denomination eur200 = new Denomination(200.0f, VibrationPattern.SIXTH, R.string.eur_200_word, R.string.eur_200_word_full, EuroCurrency.instance, false);
    public static final Denomination eur500 = new Denomination(500.0f, VibrationPattern.SEVENTH, R.string.eur_500_word, R.string.eur_500_word_full, EuroCurrency.instance, false);
    /**
     * Codes follow the text order of the values, not their size, so 1 is eur10 and 5 is eur5;
     * get(2) returns eur100, while get(0) or get(8) returns null.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(1, eur10), TuplesKt.to(2, eur100), TuplesKt.to(3, eur20), TuplesKt.to(4, eur200), TuplesKt.to(5, eur5), TuplesKt.to(6, eur50), TuplesKt.to(7, eur500));

    static {
        // Assigned in the static block, after the map; the first argument, 9, is two more than the
        // seven mapped notes.
        classifier = new NeuralNetworkSetting(9, 224, 0.0f, 0, 0, 28);
    }

    public static final Denomination getEur5() {
        return eur5;
    }

    public static final Denomination getEur10() {
        return eur10;
    }

    public static final Denomination getEur20() {
        return eur20;
    }

    public static final Denomination getEur50() {
        return eur50;
    }

    public static final Denomination getEur100() {
        return eur100;
    }

    public static final Denomination getEur200() {
        return eur200;
    }

    public static final Denomination getEur500() {
        return eur500;
    }

    /**
     * Returns the field itself, not a copy, so a change made through it is seen by every caller.
     */
    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }
}
