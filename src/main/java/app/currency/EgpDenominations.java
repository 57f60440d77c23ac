/*
 * Declares the EGP values as static Denomination constants tied to EgpCurrency.instance, indexes
 * them by integer code in one HashMap, and keeps the NeuralNetworkSetting used alongside that map.
 * Each Denomination gets a face value, a vibration pattern rising with the value (FIRST for 0.5 up
 * to EIGHT for 200), two string resources and a boolean that is true only for 0.5 and 1. The
 * getters return the same static objects, so callers share one map and one set of constants.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;


import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class EgpDenominations {

    /**
     * The only fractional face value in these tables; the float 0.5f is stored exactly, so
     * comparisons against it are not affected by rounding.
     */
    public static final Denomination egp050 = new Denomination(0.5f, VibrationPattern.FIRST, R.string.egp_050_word, R.string.egp_050_word_full, EgpCurrency.instance, true);

    public static final Denomination egp1 = new Denomination(1f, VibrationPattern.SECOND, R.string.egp_1_word, R.string.egp_1_word_full, EgpCurrency.instance, true);

    public static final Denomination egp5 = new Denomination(5f, VibrationPattern.THIRD, R.string.egp_5_word, R.string.egp_5_word_full, EgpCurrency.instance, false);

    public static final Denomination egp10 = new Denomination(10f, VibrationPattern.FOURTH, R.string.egp_10_word, R.string.egp_10_word_full, EgpCurrency.instance, false);

    public static final Denomination egp20 = new Denomination(20f, VibrationPattern.FIFTH, R.string.egp_20_word, R.string.egp_20_word_full, EgpCurrency.instance, false);

    public static final Denomination egp50 = new Denomination(50f, VibrationPattern.SIXTH, R.string.egp_50_word, R.string.egp_50_word_full, EgpCurrency.instance, false);

    public static final Denomination egp100 = new Denomination(100f, VibrationPattern.SEVENTH, R.string.egp_100_word, R.string.egp_100_word_full, EgpCurrency.instance, false);

    public static final Denomination egp200 = new Denomination(200f, VibrationPattern.EIGHT, R.string.egp_200_word, R.string.egp_200_word_full, EgpCurrency.instance, false);

    /**
     * Keys run 1 to 8 and follow the text order of the name suffixes (050, 1, 10, 100, 20, 200, 5,
     * 50), not numeric order; hashMapOf keeps only the last pair for a repeated key.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(7, egp5),
            TuplesKt.to(5, egp20),
            TuplesKt.to(2, egp1),
            TuplesKt.to(3, egp10),
            TuplesKt.to(1, egp050),
            TuplesKt.to(8, egp50),
            TuplesKt.to(4, egp100),
            TuplesKt.to(6, egp200)
    );

    /**
     * Its first argument, 10, is two more than the eight keys in denominationsByCode; the other
     * arguments match the remaining tables.
     */
    public static final NeuralNetworkSetting config = new NeuralNetworkSetting(10, 224, 0f, 0, 0, 28);

    public static final Denomination getEgp50() {
        return egp50;
    }

    public static final Denomination getEgp20() {
        return egp20;
    }

    public static final Denomination getEgp10() {
        return egp10;
    }

    public static final Denomination getEgp100() {
        return egp100;
    }

    public static final Denomination getEgp050() {
        return egp050;
    }

    /**
     * Returns the shared field, not a copy, so edits made through it reach every caller.
     */
    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return config;
    }

    public static final Denomination getEgp200() {
        return egp200;
    }

    public static final Denomination getEgp5() {
        return egp5;
    }

    public static final Denomination getEgp1() {
        return egp1;
    }
}
