package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Static table of Macedonian denar denominations, each tied to MkdCurrency.instance.
 * Patterns rise with the amount; only the two smallest notes are recognized in the free version.
 */
public final class MkdDenominations {
    public static final Denomination mkd10 = new Denomination(10.0f, VibrationPattern.FIRST, R.string.mkd_10_word, R.string.mkd_10_word_full, MkdCurrency.instance, true);
    public static final Denomination mkd50 = new Denomination(50.0f, VibrationPattern.SECOND, R.string.mkd_50_word, R.string.mkd_50_word_full, MkdCurrency.instance, true);
    public static final Denomination mkd100 = new Denomination(100.0f, VibrationPattern.THIRD, R.string.mkd_100_word, R.string.mkd_100_word_full, MkdCurrency.instance, false);
    public static final Denomination mkd200 = new Denomination(200.0f, VibrationPattern.FOURTH, R.string.mkd_200_word, R.string.mkd_200_word_full, MkdCurrency.instance, false);
    public static final Denomination mkd500 = new Denomination(500.0f, VibrationPattern.FIFTH, R.string.mkd_500_word, R.string.mkd_500_word_full, MkdCurrency.instance, false);
    public static final Denomination mkd1000 = new Denomination(1000.0f, VibrationPattern.SIXTH, R.string.mkd_1000_word, R.string.mkd_1000_word_full, MkdCurrency.instance, false);
    public static final Denomination mkd2000 = new Denomination(2000.0f, VibrationPattern.SEVENTH, R.string.mkd_2000_word, R.string.mkd_2000_word_full, MkdCurrency.instance, false);
    public static final Denomination mkd5000 = new Denomination(5000.0f, VibrationPattern.EIGHT, R.string.mkd_5000_word, R.string.mkd_5000_word_full, MkdCurrency.instance, false);
    /**
     * Codes 1 to 8 follow the text order of the amounts (10, 100, 1000, 200, 2000, 50, 500, 5000), as in the other tables.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(1, mkd10), TuplesKt.to(2, mkd100), TuplesKt.to(3, mkd1000), TuplesKt.to(4, mkd200), TuplesKt.to(5, mkd2000), TuplesKt.to(6, mkd50), TuplesKt.to(7, mkd500), TuplesKt.to(8, mkd5000));
    /** First argument is the denomination count plus two (8 + 2 = 10), as in the other tables. */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(10, 224, 0.0f, 0, 0, 28);

    public static final Denomination getMkd10() {
        return mkd10;
    }

    public static final Denomination getMkd50() {
        return mkd50;
    }

    public static final Denomination getMkd100() {
        return mkd100;
    }

    public static final Denomination getMkd200() {
        return mkd200;
    }

    public static final Denomination getMkd500() {
        return mkd500;
    }

    public static final Denomination getMkd1000() {
        return mkd1000;
    }

    public static final Denomination getMkd2000() {
        return mkd2000;
    }

    public static final Denomination getMkd5000() {
        return mkd5000;
    }

    public static final HashMap<Integer, Denomination> getDenominationsByKey() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassificationConfig() {
        return classifier;
    }
}
