/*
 * Defines four South Korean won notes, 1000 through 50000, each with its own vibration pattern,
 * word resources and KrwCurrency.instance. It also builds an integer-keyed map over them and one
 * NeuralNetworkSetting. The getters only return these static fields, which are fixed once the
 * class has initialized.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/** Denominations of South Korean won */
public final class KrwDenominations {
    public static final NeuralNetworkSetting classifierSettings;
    public static final HashMap<Integer, Denomination> denominationsByIndex;
    /**
     * Vibration patterns rise with value, FIRST through FOURTH, and only this 1000 note has a true
     * final flag.
     */
    public static final Denomination krw1000 = new Denomination(1000f, VibrationPattern.FIRST,  R.string.krw_1000_word,
            R.string.krw_1000_word_full, KrwCurrency.instance, true);
    public static final Denomination krw5000 = new Denomination(5000f, VibrationPattern.SECOND, R.string.krw_5000_word,
            R.string.krw_5000_word_full, KrwCurrency.instance, false);
    /**
     * 10000 and 50000 are written as int literals and convert exactly to the same numbers as the
     * f-suffixed literals used above.
     */
    public static final Denomination krw10000 = new Denomination(10000, VibrationPattern.THIRD, R.string.krw_10000_word,
            R.string.krw_10000_word_full, KrwCurrency.instance, false);
    public static final Denomination krw50000 = new Denomination(50000, VibrationPattern.FOURTH, R.string.krw_50000_word,
            R.string.krw_50000_word_full, KrwCurrency.instance, false);

    public static NeuralNetworkSetting getClassifierSettings() { return classifierSettings; }

    public static HashMap<Integer, Denomination> getDenominationsByIndex() { return denominationsByIndex; }

    public static Denomination getKrw1000() { return krw1000; }

    public static Denomination getKrw5000() { return krw5000; }

    public static Denomination getKrw10000() { return krw10000; }

    public static Denomination getKrw50000() { return krw50000; }

    static {
        // This block runs after the note initializers above, so the map holds the finished notes.
        // The keys run from 2 to 5 with no key 1, so get(1) returns null, while get(5) gives
        // krw50000.
        denominationsByIndex = MapsKt.hashMapOf(TuplesKt.to(2, KrwDenominations.krw1000),
                TuplesKt.to(4, krw5000), TuplesKt.to(3, krw10000), TuplesKt.to(5, krw50000));
        // These arguments match the other four-note classes shown.
        classifierSettings = new NeuralNetworkSetting(6, 224, 0f, 0, 0, 28);
    }
}
