package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Static table of Mauritian rupee denominations, each tied to MauritianRupeeCurrency.instance.
 * Patterns rise with the amount; only the two smallest notes are recognized in the free version.
 */
public final class MauritianRupeeDenominations {
    public static final Denomination mur25 = new Denomination(25.0f, VibrationPattern.FIRST, R.string.mur_25_word, R.string.mur_25_word_full, MauritianRupeeCurrency.instance, true);
    public static final Denomination mur50 = new Denomination(50.0f, VibrationPattern.SECOND, R.string.mur_50_word, R.string.mur_50_word_full, MauritianRupeeCurrency.instance, true);
    public static final Denomination mur100 = new Denomination(100.0f, VibrationPattern.THIRD, R.string.mur_100_word, R.string.mur_100_word_full, MauritianRupeeCurrency.instance, false);
    public static final Denomination mur200 = new Denomination(200.0f, VibrationPattern.FOURTH, R.string.mur_200_word, R.string.mur_200_word_full, MauritianRupeeCurrency.instance, false);
    public static final Denomination mur500 = new Denomination(500.0f, VibrationPattern.FIFTH, R.string.mur_500_word, R.string.mur_500_word_full, MauritianRupeeCurrency.instance, false);
    public static final Denomination mur1000 = new Denomination(1000.0f, VibrationPattern.SIXTH, R.string.mur_1000_word, R.string.mur_1000_word_full, MauritianRupeeCurrency.instance, false);
    public static final Denomination mur2000 = new Denomination(2000.0f, VibrationPattern.SEVENTH, R.string.mur_2000_word, R.string.mur_2000_word_full, MauritianRupeeCurrency.instance, false);
    /**
     * Codes 1 to 7 follow the text order of the amounts (100, 1000, 200, 2000, 25, 50, 500), as in the other tables.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(1, mur100), TuplesKt.to(2, mur1000), TuplesKt.to(3, mur200), TuplesKt.to(4, mur2000), TuplesKt.to(5, mur25), TuplesKt.to(6, mur50), TuplesKt.to(7, mur500));
    /** First argument is the denomination count plus two (7 + 2 = 9), as in the other tables. */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(9, 224, 0.0f, 0, 0, 28);

    public static final Denomination getMur25() {
        return mur25;
    }

    public static final Denomination getMur50() {
        return mur50;
    }

    public static final Denomination getMur100() {
        return mur100;
    }

    public static final Denomination getMur200() {
        return mur200;
    }

    public static final Denomination getMur500() {
        return mur500;
    }

    public static final Denomination getMur1000() {
        return mur1000;
    }

    public static final Denomination getMur2000() {
        return mur2000;
    }

    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return classifier;
    }
}
