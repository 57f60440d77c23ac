/*
 * Defines eleven MNT denominations from 1 to 20000, each tied to MongolianTugrikCurrency.instance,
 * plus a map from integer keys to them and a NeuralNetworkSetting. Face values, vibration patterns
 * and the two string resources line up one to one per field. Because static fields initialize top
 * to bottom, the map and classifier come after every Denomination field they reference; moving
 * them higher would store nulls.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class MntDenominations {

    /**
     * Vibration patterns climb from FIRST to ELEVENTH as face value rises. Only 1, 5 and 10 pass
     * true as the final argument.
     */
    public static final Denomination mnt1 = new Denomination(1f, VibrationPattern.FIRST, R.string.mnt_1_word, R.string.mnt_1_word_full, MongolianTugrikCurrency.instance, true);
    public static final Denomination mnt5 = new Denomination(5f, VibrationPattern.SECOND, R.string.mnt_5_word, R.string.mnt_5_word_full, MongolianTugrikCurrency.instance, true);
    public static final Denomination mnt10 = new Denomination(10f, VibrationPattern.THIRD, R.string.mnt_10_word, R.string.mnt_10_word_full, MongolianTugrikCurrency.instance, true);
    public static final Denomination mnt20 = new Denomination(20f, VibrationPattern.FOURTH, R.string.mnt_20_word, R.string.mnt_20_word_full, MongolianTugrikCurrency.instance, false);
    public static final Denomination mnt50 = new Denomination(50f, VibrationPattern.FIFTH, R.string.mnt_50_word, R.string.mnt_50_word_full, MongolianTugrikCurrency.instance, false);
    public static final Denomination mnt100 = new Denomination(100f, VibrationPattern.SIXTH, R.string.mnt_100_word, R.string.mnt_100_word_full, MongolianTugrikCurrency.instance, false);
    public static final Denomination mnt500 = new Denomination(500f, VibrationPattern.SEVENTH, R.string.mnt_500_word, R.string.mnt_500_word_full, MongolianTugrikCurrency.instance, false);
    public static final Denomination mnt1000 = new Denomination(1_000f, VibrationPattern.EIGHT, R.string.mnt_1000_word, R.string.mnt_1000_word_full, MongolianTugrikCurrency.instance, false);
    public static final Denomination mnt5000 = new Denomination(5_000f, VibrationPattern.NINTH, R.string.mnt_5000_word, R.string.mnt_5000_word_full, MongolianTugrikCurrency.instance, false);
    public static final Denomination mnt10000 = new Denomination(10_000f, VibrationPattern.TENTH, R.string.mnt_10000_word, R.string.mnt_10000_word_full, MongolianTugrikCurrency.instance, false);
    public static final Denomination mnt20000 = new Denomination(20_000f, VibrationPattern.ELEVENTH, R.string.mnt_20000_word, R.string.mnt_20000_word_full, MongolianTugrikCurrency.instance, false);

    /**
     * Each getter returns the static field itself, so callers share the same Denomination objects.
     */
    public static Denomination getMnt5() {
        return mnt5;
    }

    public static Denomination getMnt10000() {
        return mnt10000;
    }

    public static Denomination getMnt100() {
        return mnt100;
    }

    public static Denomination getMnt500() {
        return mnt500;
    }

    public static Denomination getMnt1000() {
        return mnt1000;
    }

    public static Denomination getMnt50() {
        return mnt50;
    }

    public static Denomination getMnt5000() {
        return mnt5000;
    }

    public static Denomination getMnt1() {
        return mnt1;
    }

    /**
     * Keys 2 to 12 follow the text order of the face values, not their size: 2 is 1, 3 is 10, 4 is
     * 100, 5 is 1000, 6 is 10000, then 7 is 20 and 8 is 20000. So a numerically adjacent pair such
     * as 10 and 20 sits at keys 3 and 7. Keys 0 and 1 have no entry, and get on them returns null.
     */
    public static final HashMap<Integer, Denomination> denominationsByKey = MapsKt.hashMapOf(
            TuplesKt.to(2, mnt1),
            TuplesKt.to(3, mnt10),
            TuplesKt.to(4, mnt100),
            TuplesKt.to(5, mnt1000),
            TuplesKt.to(6, mnt10000),
            TuplesKt.to(7, mnt20),
            TuplesKt.to(8, mnt20000),
            TuplesKt.to(9, mnt5),
            TuplesKt.to(10, mnt50),
            TuplesKt.to(11, mnt500),
            TuplesKt.to(12, mnt5000)
    );
    /**
     * Hands back the shared static map rather than a copy, so edits made through it affect every
     * user of this table.
     */
    public static HashMap<Integer, Denomination> getDenominationsByKey() {
        return denominationsByKey;
    }

    /**
     * The first argument, 13, is one more than the highest key in the map (outputs 0 to 12). The
     * remaining arguments match the other tables.
     */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(13, 224, 0, 0, 0, 28);
    /**
     * Returns the single NeuralNetworkSetting built when the class initializes.
     */
    public static NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static Denomination getMnt20() {
        return mnt20;
    }

    public static Denomination getMnt20000() {
        return mnt20000;
    }

    public static Denomination getMnt10() {
        return mnt10;
    }
}
