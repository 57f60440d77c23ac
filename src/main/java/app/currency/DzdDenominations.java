/*
 * Defines four Algerian dinar notes, 200 through 2000, each with its own vibration pattern, word
 * resources and the AlgerianDinar currency. It also builds an integer-keyed map over them and one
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

/** Denominations of Algerian dinar */
public final class DzdDenominations {
    public static final NeuralNetworkSetting classifierSettings;
    public static final HashMap<Integer, Denomination> denominationsByIndex;
    /**
     * Vibration patterns rise with value, FIRST through FOURTH, and the final flag is true only
     * for the 200 and 500 notes.
     */
    public static final Denomination dzd200 = new Denomination(200f, VibrationPattern.FIRST, R.string.dzd_200_word,
            R.string.dzd_200_word_full, AlgerianDinar.INSTANCE, true);
    public static final Denomination dzd500 = new Denomination(500f, VibrationPattern.SECOND, R.string.dzd_500_word,
            R.string.dzd_500_word_full, AlgerianDinar.INSTANCE, true);
    public static final Denomination dzd1000 = new Denomination(1000f, VibrationPattern.THIRD, R.string.dzd_1000_word,
            R.string.dzd_1000_word_full, AlgerianDinar.INSTANCE, false);
    public static final Denomination dzd2000 = new Denomination(2000f, VibrationPattern.FOURTH, R.string.dzd_2000_word,
            R.string.dzd_2000_word_full, AlgerianDinar.INSTANCE, false);

    public static NeuralNetworkSetting getClassifierSettings() { return classifierSettings; }

    public static HashMap<Integer, Denomination> getDenominationsByIndex() { return denominationsByIndex; }

    public static Denomination getDzd2000() { return dzd2000; }

    public static Denomination getDzd500() { return dzd500; }

    public static Denomination getDzd200() { return dzd200; }

    public static Denomination getDzd1000() { return dzd1000; }

    static {
        // This block relies on textual order: it runs after the note initializers above, so the
        // map holds the finished notes. The keys do not follow value order; for example, get(1)
        // gives dzd1000 and get(2) gives dzd200.
        denominationsByIndex = MapsKt.hashMapOf(TuplesKt.to(2, DzdDenominations.dzd200),
                TuplesKt.to(4, dzd500), TuplesKt.to(3, dzd2000), TuplesKt.to(1, dzd1000));
        // All four classes with four notes shown here use these same arguments.
        classifierSettings = new NeuralNetworkSetting(6, 224, 0f, 0, 0, 28);
    }
}
