/*
 * Defines six Kazakhstan tenge notes, 500 through 20000, each with its own vibration pattern, word
 * resources and KztCurrency.INSTANCE. It also builds an integer-keyed map over them and one
 * NeuralNetworkSetting. The getters only return these static fields, which are fixed once the
 * class has initialized and read by whatever uses this table.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/** Denominations of Kazakhstan tenge */
public final class KztDenominations {
    public static final NeuralNetworkSetting classifierSettings;
    public static final HashMap<Integer, Denomination> denominationsByIndex;
    /**
     * Vibration patterns rise with value, FIRST through SIXTH, and the final flag is true only for
     * the 500 and 1000 notes.
     */
    public static final Denomination kzt500 = new Denomination(500f, VibrationPattern.FIRST, R.string.kzt_500_word,
            R.string.kzt_500_word_full, KztCurrency.INSTANCE, true);
    public static final Denomination kzt1000 = new Denomination(1000f, VibrationPattern.SECOND, R.string.kzt_1000_word,
            R.string.kzt_1000_word_full, KztCurrency.INSTANCE, true);
    public static final Denomination kzt2000 = new Denomination(2000f, VibrationPattern.THIRD, R.string.kzt_2000_word,
            R.string.kzt_2000_word_full, KztCurrency.INSTANCE, false);
    public static final Denomination kzt5000 = new Denomination(5000f, VibrationPattern.FOURTH, R.string.kzt_5000_word,
            R.string.kzt_5000_word_full, KztCurrency.INSTANCE, false);
    /**
     * The two highest notes take FIFTH and SIXTH, which the four-note classes shown never use.
     */
    public static final Denomination kzt10000 = new Denomination(10000f, VibrationPattern.FIFTH, R.string.kzt_10000_word,
            R.string.kzt_10000_word_full, KztCurrency.INSTANCE, false);
    public static final Denomination kzt20000 = new Denomination(20000f, VibrationPattern.SIXTH, R.string.kzt_20000_word,
            R.string.kzt_20000_word_full, KztCurrency.INSTANCE, false);

    public static NeuralNetworkSetting getClassifierSettings() { return classifierSettings; }

    public static HashMap<Integer, Denomination> getDenominationsByIndex() { return denominationsByIndex; }

    public static Denomination getKzt500() { return kzt500; }

    public static Denomination getKzt1000() { return kzt1000; }

    public static Denomination getKzt2000() { return kzt2000; }

    public static Denomination getKzt5000() { return kzt5000; }

    public static Denomination getKzt10000() { return kzt10000; }

    public static Denomination getKzt20000() { return kzt20000; }

    static {
        // This block runs after the note initializers above, so the map holds the finished notes
        // rather than unset fields. The six keys run from 2 to 7 but do not follow value order:
        // get(6) gives kzt500 and get(3) gives kzt10000. Key 1 is absent, so get(1) returns null.
        denominationsByIndex = MapsKt.hashMapOf(TuplesKt.to(2, KztDenominations.kzt1000),
                TuplesKt.to(4, kzt2000), TuplesKt.to(6, kzt500), TuplesKt.to(7, kzt5000),
                TuplesKt.to(3, kzt10000), TuplesKt.to(5, kzt20000));
        // The first argument is 8 here, compared with 6 in the four-note classes; the other five
        // arguments are the same.
        classifierSettings = new NeuralNetworkSetting(8, 224, 0f, 0, 0, 28);
    }
}
