/*
 * Builds six LKR note descriptors once, in the static initializer, plus a classifier setting and a
 * map from integer codes to the notes. Each note gets its value, a vibration pattern, short and
 * full word resources, a currency object and a flag. All fields are final and assigned only here,
 * so every getter returns the same object on every call. Reading any getter first runs this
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

public final class LkrDenominations {
    public static final Denomination fiveHundred;
    public static final Denomination fifty;
    public static final Denomination thousand;
    public static final Denomination fiveThousand;
    public static final Denomination hundred;
    public static final Denomination twenty;
    public static final NeuralNetworkSetting classifier;
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static final Denomination getFiveHundred() {
        return fiveHundred;
    }

    public static final Denomination getTwenty() {
        return twenty;
    }

    public static final Denomination getFifty() {
        return fifty;
    }

    public static final Denomination getHundred() {
        return hundred;
    }

    public static final Denomination getFiveThousand() {
        return fiveThousand;
    }

    public static final Denomination getThousand() {
        return thousand;
    }

    static {
        // Patterns FIRST to SIXTH follow rising value, from 20 to 5000. Every note reads
        // SriLankanRupeeCurrency.instance directly.
        VibrationPattern vibrationPattern = VibrationPattern.FIRST;
        int wordRes = R.string.lkr_20_word;
        int fullWordRes = R.string.lkr_20_word_full;
        // The flag is true only for 20 and 50, the two lowest notes; 100 and above pass false.
        twenty = new Denomination(20.0f, vibrationPattern, wordRes, fullWordRes, SriLankanRupeeCurrency.instance, true);
        VibrationPattern secondPattern = VibrationPattern.SECOND;
        fifty = new Denomination(50.0f, secondPattern, R.string.lkr_50_word, R.string.lkr_50_word_full, SriLankanRupeeCurrency.instance, true);
        hundred = new Denomination(100.0f, VibrationPattern.THIRD, R.string.lkr_100_word, R.string.lkr_100_word_full, SriLankanRupeeCurrency.instance, false);
        fiveHundred = new Denomination(500.0f, VibrationPattern.FOURTH, R.string.lkr_500_word, R.string.lkr_500_word_full, SriLankanRupeeCurrency.instance, false);
        thousand = new Denomination(1000.0f, VibrationPattern.FIFTH, R.string.lkr_1000_word, R.string.lkr_1000_word_full, SriLankanRupeeCurrency.instance, false);
        fiveThousand = new Denomination(5000.0f, VibrationPattern.SIXTH, R.string.lkr_5000_word, R.string.lkr_5000_word_full, SriLankanRupeeCurrency.instance, false);
        // Same arguments as the AMD, CZK and TTD settings.
        classifier = new NeuralNetworkSetting(8, 224, 0.0f, 0, 0, 28);
        // Keys 2 to 7 are used, and they do not follow value. For example, code 2 maps to 100 and
        // code 4 to 20, so a value must be read through this map.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, hundred), TuplesKt.to(3, thousand), TuplesKt.to(4, twenty), TuplesKt.to(5, fifty), TuplesKt.to(6, fiveHundred), TuplesKt.to(7, fiveThousand));
    }
}
