/*
 * Defines four Tunisian dinar notes, 5 through 50, each with its own vibration pattern, word
 * resources and TunisianDinarCurrency.instance. It also builds an integer-keyed map over them and
 * one NeuralNetworkSetting. The getters only return these static fields, which are fixed once the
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

/** Denominations of Tunisian dinar */
public final class TndDenominations {
    public static final NeuralNetworkSetting classifierSettings;
    public static final HashMap<Integer, Denomination> denominationsByIndex;
    /**
     * Vibration patterns rise with value, FIRST through FOURTH, and only this 5 note has a true
     * final flag.
     */
    public static final Denomination tnd5 = new Denomination(5f, VibrationPattern.FIRST, R.string.tnd_5_word,
            R.string.tnd_5_word_full, TunisianDinarCurrency.instance, true);
    public static final Denomination tnd10 = new Denomination(10f, VibrationPattern.SECOND, R.string.tnd_10_word,
            R.string.tnd_10_word_full, TunisianDinarCurrency.instance, false);
    public static final Denomination tnd20 = new Denomination(20f, VibrationPattern.THIRD, R.string.tnd_20_word,
            R.string.tnd_20_word_full, TunisianDinarCurrency.instance, false);
    public static final Denomination tnd50 = new Denomination(50f, VibrationPattern.FOURTH, R.string.tnd_50_word,
            R.string.tnd_50_word_full, TunisianDinarCurrency.instance, false);

    public static NeuralNetworkSetting getClassifierSettings() { return classifierSettings; }

    public static HashMap<Integer, Denomination> getDenominationsByIndex() { return denominationsByIndex; }

    public static Denomination getTnd5() { return tnd5; }

    public static Denomination getTnd10() { return tnd10; }

    public static Denomination getTnd20() { return tnd20; }

    public static Denomination getTnd50() { return tnd50; }

    static {
        // This block runs after the note initializers above, so the map holds the finished notes.
        // The lowest note sits at key 4, not 2: get(2) gives tnd10 and get(4) gives tnd5. Key 1 is
        // absent, so get(1) returns null.
        denominationsByIndex = MapsKt.hashMapOf(TuplesKt.to(2, tnd10), TuplesKt.to(4, TndDenominations.tnd5),
                TuplesKt.to(5, tnd50), TuplesKt.to(3, tnd20));
        // These arguments match the other four-note classes shown.
        classifierSettings = new NeuralNetworkSetting(6, 224, 0f, 0, 0, 28);
    }
}
