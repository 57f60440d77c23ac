/*
 * Keeps the IQD notes from 250 to 50000 as shared Denomination constants with vibration patterns
 * FIRST to SEVENTH in order of value, plus a code-to-note map and a NeuralNetworkSetting. The
 * getters hand back these same objects. Static initializers run in text order, so the notes are
 * built before the map reads them and the classifier is set last in the static block.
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
 * Static table of IQD denominations, each tied to IqdCurrency.INSTANCE.
 */
public final class IqdDenominations {
    public static final NeuralNetworkSetting classifier;
    /**
     * Only iqd250 and iqd500 pass true as the last argument; the larger notes pass false.
     */
    public static final Denomination iqd250 = new Denomination(250.0f, VibrationPattern.FIRST, R.string.iqd_250_word, R.string.iqd_250_word_full, IqdCurrency.INSTANCE, true);
    public static final Denomination iqd500 = new Denomination(500.0f, VibrationPattern.SECOND, R.string.iqd_500_word, R.string.iqd_500_word_full, IqdCurrency.INSTANCE, true);
    public static final Denomination iqd1000 = new Denomination(1000.0f, VibrationPattern.THIRD, R.string.iqd_1000_word, R.string.iqd_1000_word_full, IqdCurrency.INSTANCE, false);
    public static final Denomination iqd5000 = new Denomination(5000.0f, VibrationPattern.FOURTH, R.string.iqd_5000_word, R.string.iqd_5000_word_full, IqdCurrency.INSTANCE, false);
    public static final Denomination iqd10000 = new Denomination(10000.0f, VibrationPattern.FIFTH, R.string.iqd_10000_word, R.string.iqd_10000_word_full, IqdCurrency.INSTANCE, false);
    public static final Denomination iqd25000 = new Denomination(25000.0f, VibrationPattern.SIXTH, R.string.iqd_25000_word, R.string.iqd_25000_word_full, IqdCurrency.INSTANCE, false);
    public static final Denomination iqd50000 = new Denomination(50000.0f, VibrationPattern.SEVENTH, R.string.iqd_50000_word, R.string.iqd_50000_word_full, IqdCurrency.INSTANCE, false);
    /**
     * Codes run from 2 to 8 in the text order of the values (1000, 10000, 250, 25000, 500, 5000,
     * 50000); no note has code 1, so get(1) returns null, as does get(9).
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, iqd1000), TuplesKt.to(3, iqd10000), TuplesKt.to(4, iqd250), TuplesKt.to(5, iqd25000), TuplesKt.to(6, iqd500), TuplesKt.to(7, iqd5000), TuplesKt.to(8, iqd50000));

    static {
        // The first argument, 9, is two more than the seven mapped notes; the same relation holds
        // in the other tables here.
        classifier = new NeuralNetworkSetting(9, 224, 0.0f, 0, 0, 28);
    }

    public static final Denomination getIqd250() {
        return iqd250;
    }

    public static final Denomination getIqd500() {
        return iqd500;
    }

    public static final Denomination getIqd1000() {
        return iqd1000;
    }

    public static final Denomination getIqd5000() {
        return iqd5000;
    }

    public static final Denomination getIqd10000() {
        return iqd10000;
    }

    public static final Denomination getIqd25000() {
        return iqd25000;
    }

    public static final Denomination getIqd50000() {
        return iqd50000;
    }

    /**
     * Returns the live map field, so any put or remove through it changes what every later caller
     * reads.
     */
    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }
}
