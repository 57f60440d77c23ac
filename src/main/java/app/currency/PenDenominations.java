/*
 * Builds five PEN note descriptors once, in the static initializer, plus a classifier setting and
 * a map from integer codes to the notes. Each note carries its value, a vibration pattern, short
 * and full word resources, the shared PenCurrency instance and a flag. Reading
 * PenCurrency.INSTANCE here also initializes that class first.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.HashMap;

public final class PenDenominations {
    public static final Denomination fifty;
    public static final Denomination hundred;
    public static final Denomination ten;
    public static final Denomination twenty;
    public static final Denomination twoHundred;
    public static final NeuralNetworkSetting classifier;
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static final Denomination getFifty() {
        return fifty;
    }

    public static final Denomination getTwenty() {
        return twenty;
    }

    public static final Denomination getTwoHundred() {
        return twoHundred;
    }

    public static final Denomination getTen() {
        return ten;
    }

    public static final Denomination getHundred() {
        return hundred;
    }

    static {
        VibrationPattern vibrationPattern = VibrationPattern.FIRST;
        int wordRes = R.string.pen_10_word;
        int fullWordRes = R.string.pen_10_word_full;
        PenCurrency penCurrency = PenCurrency.INSTANCE;
        // The flag is true only for 10 and 20; the other three notes pass false.
        ten = new Denomination(10.0f, vibrationPattern, wordRes, fullWordRes, penCurrency, true);
        VibrationPattern secondPattern = VibrationPattern.SECOND;
        twenty = new Denomination(20.0f, secondPattern, R.string.pen_20_word, R.string.pen_20_word_full, penCurrency, true);
        fifty = new Denomination(50.0f, VibrationPattern.THIRD, R.string.pen_50_word, R.string.pen_50_word_full, penCurrency, false);
        hundred = new Denomination(100.0f, VibrationPattern.FOURTH, R.string.pen_100_word, R.string.pen_100_word_full, penCurrency, false);
        // The 200 note takes SIXTH, so FIFTH goes unused in this set, while FIRST to FOURTH follow
        // rising value from 10 to 100.
        twoHundred = new Denomination(200.0f, VibrationPattern.SIXTH, R.string.pen_200_word, R.string.pen_200_word_full, penCurrency, false);
        // Unlike the AMD, CZK, LKR and TTD settings, the first argument here is 7 rather than 8.
        classifier = new NeuralNetworkSetting(7, 224, 0.0f, 0, 0, 28);
        // Keys 2 to 6 map to one note each, out of value order. For example, code 3 maps to 100
        // and code 4 to 20.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, ten), TuplesKt.to(3, hundred), TuplesKt.to(4, twenty), TuplesKt.to(5, twoHundred), TuplesKt.to(6, fifty));
    }
}
