/*
 * Defines the Hungarian forint notes from 500 to 20000 as shared constants, plus a classifier
 * setting and a table from integer codes to those notes. The table reads the note fields while the
 * class initializes, so it has to stay below them. The getters return the stored objects directly.
 * Only huf500 and huf1000 pass true as the final argument.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Each face value is a shared Denomination bound to HufCurrency.instance. Vibration patterns rise
 * with value, from FIRST for 500 to SIXTH for 20000.
 */
public final class HufDenominations {
    public static final Denomination huf500 = new Denomination(
            500.0f,
            VibrationPattern.FIRST,
            R.string.huf_500_word,
            R.string.huf_500_word_full,
            HufCurrency.instance,
            true
    );
    public static final Denomination huf1000 = new Denomination(
            1000.0f,
            VibrationPattern.SECOND,
            R.string.huf_1000_word,
            R.string.huf_1000_word_full,
            HufCurrency.instance,
            true
    );
    public static final Denomination huf2000 = new Denomination(
            2000.0f,
            VibrationPattern.THIRD,
            R.string.huf_2000_word,
            R.string.huf_2000_word_full,
            HufCurrency.instance,
            false
    );
    public static final Denomination huf5000 = new Denomination(
            5000.0f,
            VibrationPattern.FOURTH,
            R.string.huf_5000_word,
            R.string.huf_5000_word_full,
            HufCurrency.instance,
            false
    );
    public static final Denomination huf10000 = new Denomination(
            10000.0f,
            VibrationPattern.FIFTH,
            R.string.huf_10000_word,
            R.string.huf_10000_word_full,
            HufCurrency.instance,
            false
    );
    public static final Denomination huf20000 = new Denomination(
            20000.0f,
            VibrationPattern.SIXTH,
            R.string.huf_20000_word,
            R.string.huf_20000_word_full,
            HufCurrency.instance,
            false
    );
    /**
     * The first argument equals the largest table key plus one: keys run 2 to 7, giving 8.
     */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(8, 224, 0.0F, 0, 0, 28);
    /**
     * Keys follow the text order of the face values, 1000, 10000, 2000, 20000, 500, 5000, so
     * huf500 lands on 6 rather than 2. Codes outside 2 to 7 give null from get.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(2, huf1000),
            TuplesKt.to(3, huf10000),
            TuplesKt.to(4, huf2000),
            TuplesKt.to(5, huf20000),
            TuplesKt.to(6, huf500),
            TuplesKt.to(7, huf5000)
    );

    /**
     * Hands out the live map, not a copy, typed as a raw HashMap.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static final Denomination getHuf5000() {
        return huf5000;
    }

    public static final Denomination getHuf10000() {
        return huf10000;
    }

    public static final Denomination getHuf20000() {
        return huf20000;
    }

    public static final Denomination getHuf1000() {
        return huf1000;
    }

    public static final Denomination getHuf2000() {
        return huf2000;
    }

    public static final Denomination getHuf500() {
        return huf500;
    }
}
