/*
 * Builds six AMD note descriptors once, in the static initializer, along with a classifier setting
 * and a map from integer codes to those notes. Each note carries its value, a vibration pattern
 * that rises with value from FIRST for 1000 to SIXTH for 50000, short and full word resources, the
 * AmdCurrency instance and a flag. AmdCurrencySet reads the map and the classifier through the
 * getters, and the first such read runs this initializer.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.HashMap;

public final class AmdDenominations {
    public static final Denomination fiftyThousand;
    public static final Denomination fiveThousand;
    public static final Denomination tenThousand;
    public static final Denomination thousand;
    public static final Denomination twentyThousand;
    public static final Denomination twoThousand;
    public static final NeuralNetworkSetting classifier;
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static final Denomination getFiveThousand() {
        return fiveThousand;
    }

    public static final Denomination getTwoThousand() {
        return twoThousand;
    }

    public static final Denomination getTwentyThousand() {
        return twentyThousand;
    }

    public static final Denomination getThousand() {
        return thousand;
    }

    public static final Denomination getFiftyThousand() {
        return fiftyThousand;
    }

    public static final Denomination getTenThousand() {
        return tenThousand;
    }

    static {
        VibrationPattern vibrationPattern = VibrationPattern.FIRST;
        int wordRes = R.string.amd_1000_word;
        int fullWordRes = R.string.amd_1000_word_full;
        // All six notes share this one currency object.
        AmdCurrency amdCurrency = AmdCurrency.instance;
        // The flag is true only for 1000 and 2000, the two lowest notes; the other four pass
        // false.
        thousand = new Denomination(1000.0f, vibrationPattern, wordRes, fullWordRes, amdCurrency, true);
        VibrationPattern secondPattern = VibrationPattern.SECOND;
        twoThousand = new Denomination(2000.0f, secondPattern, R.string.amd_2000_word, R.string.amd_2000_word_full, amdCurrency, true);
        fiveThousand = new Denomination(5000.0f, VibrationPattern.THIRD, R.string.amd_5000_word, R.string.amd_5000_word_full, amdCurrency, false);
        tenThousand = new Denomination(10000.0f, VibrationPattern.FOURTH, R.string.amd_10000_word, R.string.amd_10000_word_full, amdCurrency, false);
        twentyThousand = new Denomination(20000.0f, VibrationPattern.FIFTH, R.string.amd_20000_word, R.string.amd_20000_word_full, amdCurrency, false);
        fiftyThousand = new Denomination(50000.0f, VibrationPattern.SIXTH, R.string.amd_50000_word, R.string.amd_50000_word_full, amdCurrency, false);
        // Same arguments as the CZK, LKR and TTD classifier settings.
        classifier = new NeuralNetworkSetting(8, 224, 0.0f, 0, 0, 28);
        // Codes do not follow value: code 1 maps to 10000 and code 2 to 2000, so a code says
        // nothing about value without this map. Keys 0 to 5 each map to one note.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(0, thousand), TuplesKt.to(1, tenThousand), TuplesKt.to(2, twoThousand), TuplesKt.to(3, twentyThousand), TuplesKt.to(4, fiveThousand), TuplesKt.to(5, fiftyThousand));
    }
}
