/*
 * Builds six TTD note descriptors once, in the static initializer, plus a classifier setting and a
 * map from integer codes to the notes. Each note carries its value, a vibration pattern rising
 * with value from FIRST for 1 to SIXTH for 100, short and full word resources, the TtdCurrency
 * instance and a flag. The getters return these same final objects, and the first access runs the
 * initializer.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.HashMap;

public final class TtdDenominations {
    public static final Denomination one;
    public static final Denomination five;
    public static final Denomination ten;
    public static final Denomination twenty;
    public static final Denomination fifty;
    public static final Denomination hundred;
    public static final NeuralNetworkSetting classifier;
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static final Denomination getFive() {
        return five;
    }

    public static final Denomination getHundred() {
        return hundred;
    }

    public static final Denomination getTwenty() {
        return twenty;
    }

    public static final Denomination getOne() {
        return one;
    }

    public static final Denomination getFifty() {
        return fifty;
    }

    public static final Denomination getTen() {
        return ten;
    }

    static {
        VibrationPattern vibrationPattern = VibrationPattern.FIRST;
        int wordRes = R.string.ttd_1_word;
        int fullWordRes = R.string.ttd_1_word_full;
        TtdCurrency ttdCurrency = TtdCurrency.instance;
        // The flag is true only for 1 and 5; the four higher notes pass false.
        one = new Denomination(1.0f, vibrationPattern, wordRes, fullWordRes, ttdCurrency, true);
        VibrationPattern secondPattern = VibrationPattern.SECOND;
        five = new Denomination(5.0f, secondPattern, R.string.ttd_5_word, R.string.ttd_5_word_full, ttdCurrency, true);
        ten = new Denomination(10.0f, VibrationPattern.THIRD, R.string.ttd_10_word, R.string.ttd_10_word_full, ttdCurrency, false);
        twenty = new Denomination(20.0f, VibrationPattern.FOURTH, R.string.ttd_20_word, R.string.ttd_20_word_full, ttdCurrency, false);
        fifty = new Denomination(50.0f, VibrationPattern.FIFTH, R.string.ttd_50_word, R.string.ttd_50_word_full, ttdCurrency, false);
        hundred = new Denomination(100.0f, VibrationPattern.SIXTH, R.string.ttd_100_word, R.string.ttd_100_word_full, ttdCurrency, false);
        // Same arguments as the AMD, CZK and LKR settings.
        classifier = new NeuralNetworkSetting(8, 224, 0.0f, 0, 0, 28);
        // Keys 2 to 7 each map to one note, out of value order: 2 is 1, 3 is 10, 4 is 100, 5 is
        // 20, 6 is 5 and 7 is 50.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, one), TuplesKt.to(3, ten), TuplesKt.to(4, hundred), TuplesKt.to(5, twenty), TuplesKt.to(6, five), TuplesKt.to(7, fifty));
    }
}
