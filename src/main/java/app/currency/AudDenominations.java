/*
 * Five notes of one currency (5, 10, 20, 50 and 100) are built once as shared Denomination objects
 * when the class loads, next to the classification settings and a map from integer code to note.
 * Each getter returns the same object the map holds, so a note reached by code or by getter is the
 * identical instance.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class AudDenominations {

    /**
     * Notes get vibration patterns FIRST to FIFTH in ascending value order, and the last flag is
     * true only for the two lowest notes, 5 and 10.
     */
    public static final Denomination denomination5 = new Denomination(5.0f, VibrationPattern.FIRST, R.string.aud_5_word, R.string.aud_5_word_full, AustralianDollarCurrency.instance, true);
    public static final Denomination denomination10 = new Denomination( 10.0f, VibrationPattern.SECOND, R.string.aud_10_word, R.string.aud_10_word_full, AustralianDollarCurrency.instance, true);
    public static final Denomination denomination20 = new Denomination(20.0f, VibrationPattern.THIRD, R.string.aud_20_word, R.string.aud_20_word_full, AustralianDollarCurrency.instance, false);
    public static final Denomination denomination50 = new Denomination(50.0f, VibrationPattern.FOURTH, R.string.aud_50_word, R.string.aud_50_word_full, AustralianDollarCurrency.instance, false);
    public static final Denomination denomination100 = new Denomination(100.0f, VibrationPattern.FIFTH, R.string.aud_100_word, R.string.aud_100_word_full, AustralianDollarCurrency.instance, false);

    /**
     * These are the same settings the CHF and SGD tables pass.
     */
    public static final NeuralNetworkSetting classificationConfig = new NeuralNetworkSetting(7, 224, 0.0f, 0, 0, 28);

    /**
     * Codes 0 to 4 follow the text order of the face values ("10", "100", "20", "5", "50"), not
     * numeric order. The map must stay below the note fields, because Java rejects a forward
     * reference to them by simple name in an initializer.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(0, denomination10),
            TuplesKt.to(1, denomination100),
            TuplesKt.to(2, denomination20),
            TuplesKt.to(3, denomination5),
            TuplesKt.to(4, denomination50)
    );        public static final Denomination getDenomination50() {
        return denomination50;
    }

    public static final Denomination getDenomination20() {
        return denomination20;
    }

    public static final Denomination getDenomination5() {
        return denomination5;
    }

    public static final Denomination getDenomination10() {
        return denomination10;
    }    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassificationConfig() {
        return classificationConfig;
    }    public static final Denomination getDenomination100() {
        return denomination100;
    }


}
