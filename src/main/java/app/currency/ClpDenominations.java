/*
 * Defines five CLP denominations from 1000 to 20000, each tied to ChileanPesoCurrency.instance,
 * with a map from integer keys to them and a NeuralNetworkSetting. Each Denomination pairs a face
 * value with a vibration pattern and two string resources. Static fields initialize in textual
 * order, so the map must stay below the Denomination fields it lists, or it would capture nulls.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class ClpDenominations {

    /**
     * Vibration patterns run FIRST to FIFTH as value rises; only the two lowest, 1000 and 2000,
     * pass true as the final argument.
     */
    public static final Denomination clp1000 = new Denomination(1000f, VibrationPattern.FIRST, R.string.clp_1000_word, R.string.clp_1000_word_full, ChileanPesoCurrency.instance, true);
    public static final Denomination clp2000 = new Denomination(2000f, VibrationPattern.SECOND, R.string.clp_2000_word, R.string.clp_2000_word_full, ChileanPesoCurrency.instance, true);
    public static final Denomination clp5000 = new Denomination(5000f, VibrationPattern.THIRD, R.string.clp_5000_word, R.string.clp_5000_word_full, ChileanPesoCurrency.instance, false);
    public static final Denomination clp10000 = new Denomination(10_000f, VibrationPattern.FOURTH, R.string.clp_10000_word, R.string.clp_10000_word_full, ChileanPesoCurrency.instance, false);
    public static final Denomination clp20000 = new Denomination(20_000f, VibrationPattern.FIFTH, R.string.clp_20000_word, R.string.clp_20000_word_full, ChileanPesoCurrency.instance, false);

    public static Denomination getClp5000() {
        return clp5000;
    }

    public static Denomination getClp2000() {
        return clp2000;
    }

    public static Denomination getClp20000() {
        return clp20000;
    }

    public static Denomination getClp1000() {
        return clp1000;
    }

    /**
     * Keys 1 to 5 follow the text order of the face values, so key 2 is 10000 and key 3 is 2000; a
     * lookup of 0 or anything above 5 returns null.
     */
    public static final HashMap<Integer, Denomination> denominationsByKey = MapsKt.hashMapOf(
            TuplesKt.to(1, clp1000),
            TuplesKt.to(2, clp10000),
            TuplesKt.to(3, clp2000),
            TuplesKt.to(4, clp20000),
            TuplesKt.to(5, clp5000)
    );
    /**
     * Returns the shared static map itself, so changes made through it reach every caller.
     */
    public static HashMap<Integer, Denomination> getDenominationsByKey() {
        return denominationsByKey;
    }

    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(7, 224, 0, 0, 0, 28);
    public static NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static Denomination getClp10000() {
        return clp10000;
    }
}
