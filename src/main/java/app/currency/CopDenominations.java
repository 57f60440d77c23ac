/*
 * Declares the COP note values as static Denomination constants tied to CopCurrency.instance,
 * indexes them by integer code in one HashMap, and keeps the NeuralNetworkSetting used alongside
 * that map. Each Denomination gets a face value, a vibration pattern that rises with the value
 * (FIRST for 1000 up to SEVENTH for 100000), two string resources and a boolean that is true only
 * for the two smallest values. The getters hand out the same static objects, so every caller sees
 * the same map and constants.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;


import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class CopDenominations {

    public static final Denomination cop1000 = new Denomination(1000f, VibrationPattern.FIRST, R.string.cop_1000_word, R.string.cop_1000_word_full, CopCurrency.instance, true);

    public static final Denomination cop2000 = new Denomination(2000f, VibrationPattern.SECOND, R.string.cop_2000_word, R.string.cop_2000_word_full, CopCurrency.instance, true);

    public static final Denomination cop5000 = new Denomination(5000f, VibrationPattern.THIRD, R.string.cop_5000_word, R.string.cop_5000_word_full, CopCurrency.instance, false);

    public static final Denomination cop10000 = new Denomination(10000f, VibrationPattern.FOURTH, R.string.cop_10000_word, R.string.cop_10000_word_full, CopCurrency.instance, false);

    public static final Denomination cop20000 = new Denomination(20000f, VibrationPattern.FIFTH, R.string.cop_20000_word, R.string.cop_20000_word_full, CopCurrency.instance, false);

    public static final Denomination cop50000 = new Denomination(50000f, VibrationPattern.SIXTH, R.string.cop_50000_word, R.string.cop_50000_word_full, CopCurrency.instance, false);

    public static final Denomination cop100000 = new Denomination(100000f, VibrationPattern.SEVENTH, R.string.cop_100000_word, R.string.cop_100000_word_full, CopCurrency.instance, false);

    /**
     * Keys run 1 to 7 and follow the text order of the values (1000, 10000, 100000, 2000, 20000,
     * 5000, 50000), not their numeric order. hashMapOf keeps only the last pair for a repeated
     * key, so a new entry needs an unused key.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(7, cop50000),
            TuplesKt.to(6, cop5000),
            TuplesKt.to(4, cop2000),
            TuplesKt.to(3, cop100000),
            TuplesKt.to(2, cop10000),
            TuplesKt.to(1, cop1000),
            TuplesKt.to(5, cop20000)
    );

    /**
     * Its first argument, 9, is two more than the seven keys in denominationsByCode; the remaining
     * arguments match the settings in the other denomination tables here.
     */
    public static final NeuralNetworkSetting config = new NeuralNetworkSetting(9, 224, 0f, 0, 0, 28);

    public static final Denomination getCop20000() {
        return cop20000;
    }

    public static final Denomination getCop100000() {
        return cop100000;
    }

    public static final Denomination getCop2000() {
        return cop2000;
    }

    public static final Denomination getCop1000() {
        return cop1000;
    }

    /**
     * Returns the field itself rather than a copy, so a change through this reference alters the
     * map for every other caller.
     */
    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return config;
    }

    public static final Denomination getCop5000() {
        return cop5000;
    }

    public static final Denomination getCop50000() {
        return cop50000;
    }

    public static final Denomination getCop10000() {
        return cop10000;
    }
}
