/*
 * Builds six CZK note descriptors once, in the static initializer, plus a classifier setting and a
 * map from integer codes to the notes. Each note gets its value, a vibration pattern rising with
 * value from FIRST for 100 to SIXTH for 5000, short and full word resources, the CzkCurrency
 * instance and a flag. The getters hand out these same objects, and the first access to any of
 * them triggers the whole initializer.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.HashMap;

public final class CzkDenominations {
    public static final Denomination fiveHundred;
    public static final Denomination hundred;
    public static final Denomination thousand;
    public static final Denomination fiveThousand;
    public static final Denomination twoHundred;
    public static final Denomination twoThousand;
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

    public static final Denomination getTwoHundred() {
        return twoHundred;
    }

    public static final Denomination getTwoThousand() {
        return twoThousand;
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
        VibrationPattern vibrationPattern = VibrationPattern.FIRST;
        int wordRes = R.string.czk_100_word;
        int fullWordRes = R.string.czk_100_word_full;
        // One currency object is shared by all six notes.
        CzkCurrency czkCurrency = CzkCurrency.instance;
        // The flag is true only for 100 and 200; the four higher notes pass false.
        hundred = new Denomination(100.0f, vibrationPattern, wordRes, fullWordRes, czkCurrency, true);
        VibrationPattern secondPattern = VibrationPattern.SECOND;
        twoHundred = new Denomination(200.0f, secondPattern, R.string.czk_200_word, R.string.czk_200_word_full, czkCurrency, true);
        fiveHundred = new Denomination(500.0f, VibrationPattern.THIRD, R.string.czk_500_word, R.string.czk_500_word_full, czkCurrency, false);
        thousand = new Denomination(1000.0f, VibrationPattern.FOURTH, R.string.czk_1000_word, R.string.czk_1000_word_full, czkCurrency, false);
        twoThousand = new Denomination(2000.0f, VibrationPattern.FIFTH, R.string.czk_2000_word, R.string.czk_2000_word_full, czkCurrency, false);
        fiveThousand = new Denomination(5000.0f, VibrationPattern.SIXTH, R.string.czk_5000_word, R.string.czk_5000_word_full, czkCurrency, false);
        // Same arguments as the AMD, LKR and TTD settings.
        classifier = new NeuralNetworkSetting(8, 224, 0.0f, 0, 0, 28);
        // Keys run from 1 to 6 rather than from 0, and they do not follow value. For example, code
        // 2 maps to 1000 and code 3 to 200, so a value can only be found through this map.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(1, hundred), TuplesKt.to(2, thousand), TuplesKt.to(3, twoHundred), TuplesKt.to(4, twoThousand), TuplesKt.to(5, fiveHundred), TuplesKt.to(6, fiveThousand));
    }
}
