/*
 * Declares ten UAH values as static Denomination constants tied to UkrainianHryvnia.INSTANCE,
 * indexes them by integer code in one HashMap, and keeps the NeuralNetworkSetting used alongside
 * that map. Each Denomination gets a face value, a vibration pattern that rises with the value
 * from FIRST for 1 to TENTH for 1000, two string resources and a boolean that is true only for the
 * three smallest values, 1, 2 and 5. The getters return these same static objects, so all callers
 * share one map and one set of constants.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;


import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class UahDenominations {

    public static final Denomination uah1 = new Denomination(1f, VibrationPattern.FIRST, R.string.uah_1_word, R.string.uah_1_word_full, UkrainianHryvnia.INSTANCE, true);

    public static final Denomination uah2 = new Denomination(2f, VibrationPattern.SECOND, R.string.uah_2_word, R.string.uah_2_word_full, UkrainianHryvnia.INSTANCE, true);

    public static final Denomination uah5 = new Denomination(5f, VibrationPattern.THIRD, R.string.uah_5_word, R.string.uah_5_word_full, UkrainianHryvnia.INSTANCE, true);

    public static final Denomination uah10 = new Denomination(10f, VibrationPattern.FOURTH, R.string.uah_10_word, R.string.uah_10_word_full, UkrainianHryvnia.INSTANCE, false);

    public static final Denomination uah20 = new Denomination(20f, VibrationPattern.FIFTH, R.string.uah_20_word, R.string.uah_20_word_full, UkrainianHryvnia.INSTANCE, false);

    public static final Denomination uah50 = new Denomination(50f, VibrationPattern.SIXTH, R.string.uah_50_word, R.string.uah_50_word_full, UkrainianHryvnia.INSTANCE, false);

    public static final Denomination uah100 = new Denomination(100f, VibrationPattern.SEVENTH, R.string.uah_100_word, R.string.uah_100_word_full, UkrainianHryvnia.INSTANCE, false);

    public static final Denomination uah200 = new Denomination(200f, VibrationPattern.EIGHT, R.string.uah_200_word, R.string.uah_200_word_full, UkrainianHryvnia.INSTANCE, false);

    /**
     * NINTH and TENTH are used only in this table; the others stop at EIGHT or lower.
     */
    public static final Denomination uah500 = new Denomination(500f, VibrationPattern.NINTH, R.string.uah_500_word, R.string.uah_500_word_full, UkrainianHryvnia.INSTANCE, false);

    public static final Denomination uah1000 = new Denomination(1000f, VibrationPattern.TENTH, R.string.uah_1000_word, R.string.uah_1000_word_full, UkrainianHryvnia.INSTANCE, false);

    /**
     * Keys run 2 to 11 and follow the text order of the values (1, 10, 100, 1000, 2, 20, 200, 5,
     * 50, 500), not their numeric order; so uah5 is at key 9 and uah10 at key 3. hashMapOf keeps
     * only the last pair for a repeated key, so a new entry must take an unused key.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(2, uah1),
            TuplesKt.to(3, uah10),
            TuplesKt.to(4, uah100),
            TuplesKt.to(5, uah1000),
            TuplesKt.to(6, uah2),
            TuplesKt.to(7, uah20),
            TuplesKt.to(8, uah200),
            TuplesKt.to(9, uah5),
            TuplesKt.to(10, uah50),
            TuplesKt.to(11, uah500)
    );

    /**
     * Its first argument, 12, is two more than the ten keys in denominationsByCode; the remaining
     * arguments match the other tables in this package.
     */
    public static final NeuralNetworkSetting config = new NeuralNetworkSetting(12, 224, 0f, 0, 0, 28);

    public static final Denomination getUah5() {
        return uah5;
    }

    public static final Denomination getUah2() {
        return uah2;
    }

    public static final Denomination getUah100() {
        return uah100;
    }

    public static final Denomination getUah500() {
        return uah500;
    }

    public static final Denomination getUah1000() {
        return uah1000;
    }

    public static final Denomination getUah50() {
        return uah50;
    }

    public static final Denomination getUah1() {
        return uah1;
    }

    /**
     * Returns the field itself rather than a copy, so a put or remove through this reference
     * changes the map for every other caller.
     */
    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return config;
    }

    public static final Denomination getUah20() {
        return uah20;
    }

    public static final Denomination getUah200() {
        return uah200;
    }

    public static final Denomination getUah10() {
        return uah10;
    }
}
