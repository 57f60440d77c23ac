/*
 * Keeps the five NOK notes, 50 to 1000, as shared Denomination constants with vibration patterns
 * FIRST to FIFTH by rising value, together with a code map and a NeuralNetworkSetting; the getters
 * return those objects unchanged. The notes are declared above the map because static initializers
 * run top to bottom and the map reads them.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Static table of NOK denominations, each tied to NokCurrency.INSTANCE.
 */
public final class NokDenominations {
    public static final NeuralNetworkSetting classifier;
    /**
     * nok50 and nok100 pass true as the last argument; the three larger notes pass false.
     */
    public static final Denomination nok50 = new Denomination(50.0f, VibrationPattern.FIRST, R.string.nok_50_word, R.string.nok_50_word_full, NokCurrency.INSTANCE, true);
    public static final Denomination nok100 = new Denomination(100.0f, VibrationPattern.SECOND, R.string.nok_100_word, R.string.nok_100_word_full, NokCurrency.INSTANCE, true);
    public static final Denomination nok200 = new Denomination(200.0f, VibrationPattern.THIRD, R.string.nok_200_word, R.string.nok_200_word_full, NokCurrency.INSTANCE, false);
    public static final Denomination nok500 = new Denomination(500.0f, VibrationPattern.FOURTH, R.string.nok_500_word, R.string.nok_500_word_full, NokCurrency.INSTANCE, false);
    public static final Denomination nok1000 = new Denomination(1000.0f, VibrationPattern.FIFTH, R.string.nok_1000_word, R.string.nok_1000_word_full, NokCurrency.INSTANCE, false);
    /**
     * Codes 2 to 6 follow the text order of the values (100, 1000, 200, 50, 500): get(3) is
     * nok1000 and get(5) is nok50, while get(1) returns null.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, nok100), TuplesKt.to(3, nok1000), TuplesKt.to(4, nok200), TuplesKt.to(5, nok50), TuplesKt.to(6, nok500));

    static {
        // First argument 7 is two more than the five mapped notes.
        classifier = new NeuralNetworkSetting(7, 224, 0.0f, 0, 0, 28);
    }

    public static final Denomination getNok50() {
        return nok50;
    }

    public static final Denomination getNok100() {
        return nok100;
    }

    public static final Denomination getNok200() {
        return nok200;
    }

    public static final Denomination getNok500() {
        return nok500;
    }

    public static final Denomination getNok1000() {
        return nok1000;
    }

    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }
}
