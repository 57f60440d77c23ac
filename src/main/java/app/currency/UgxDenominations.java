/*
 * Declares six UGX values as static Denomination constants tied to UgxCurrency.instance, indexes
 * them by integer code in one HashMap, and keeps the NeuralNetworkSetting used alongside that map.
 * Vibration patterns rise with the value from FIRST for 1000 to SIXTH for 50000, and the boolean
 * is true only for 1000 and 2000. The getters return the same static objects, so callers share one
 * map and one set of constants.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;


import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class UgxDenominations {

    public static final Denomination ugx1000 = new Denomination(1000f, VibrationPattern.FIRST, R.string.ugx_1000_word, R.string.ugx_1000_word_full, UgxCurrency.instance, true);

    public static final Denomination ugx2000 = new Denomination(2000f, VibrationPattern.SECOND, R.string.ugx_2000_word, R.string.ugx_2000_word_full, UgxCurrency.instance, true);

    public static final Denomination ugx5000 = new Denomination(5000f, VibrationPattern.THIRD, R.string.ugx_5000_word, R.string.ugx_5000_word_full, UgxCurrency.instance, false);

    public static final Denomination ugx10000 = new Denomination(10000f, VibrationPattern.FOURTH, R.string.ugx_10000_word, R.string.ugx_10000_word_full, UgxCurrency.instance, false);

    public static final Denomination ugx20000 = new Denomination(20000f, VibrationPattern.FIFTH, R.string.ugx_20000_word, R.string.ugx_20000_word_full, UgxCurrency.instance, false);

    public static final Denomination ugx50000 = new Denomination(50000f, VibrationPattern.SIXTH, R.string.ugx_50000_word, R.string.ugx_50000_word_full, UgxCurrency.instance, false);

    /**
     * Keys run 2 to 7, none at 1, and follow the text order of the values (1000, 10000, 2000,
     * 20000, 5000, 50000) rather than numeric order; a repeated key would keep only its last pair.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(2, ugx1000),
            TuplesKt.to(3, ugx10000),
            TuplesKt.to(4, ugx2000),
            TuplesKt.to(5, ugx20000),
            TuplesKt.to(6, ugx5000),
            TuplesKt.to(7, ugx50000)
    );

    /**
     * Its first argument, 8, is two more than the six keys in denominationsByCode; the other
     * arguments match the other tables.
     */
    public static final NeuralNetworkSetting config = new NeuralNetworkSetting(8, 224, 0f, 0, 0, 28);

    public static final Denomination getUgx5000() {
        return ugx5000;
    }

    public static final Denomination getUgx2000() {
        return ugx2000;
    }

    public static final Denomination getUgx20000() {
        return ugx20000;
    }

    public static final Denomination getUgx1000() {
        return ugx1000;
    }

    /**
     * Returns the shared field, not a copy, so edits through it reach all callers.
     */
    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return config;
    }

    public static final Denomination getUgx50000() {
        return ugx50000;
    }

    public static final Denomination getUgx10000() {
        return ugx10000;
    }
}
