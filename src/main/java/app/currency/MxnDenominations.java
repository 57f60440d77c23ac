/*
 * Defines six MXN denominations from 20 to 1000, each tied to MexicanPeso.INSTANCE, with a map
 * from integer keys to them and a NeuralNetworkSetting. Getters return the static objects
 * themselves. The map sits below the Denomination fields because static fields initialize in
 * textual order, and a map placed earlier would hold nulls.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class MxnDenominations {

    /**
     * Patterns run FIRST to SIXTH in rising value; only 20 and 50 pass true as the final argument.
     */
    public static final Denomination mxn20 = new Denomination(20f, VibrationPattern.FIRST, R.string.mxn_20_word, R.string.mxn_20_word_full, MexicanPeso.INSTANCE, true);
    public static final Denomination mxn50 = new Denomination(50f, VibrationPattern.SECOND, R.string.mxn_50_word, R.string.mxn_50_word_full, MexicanPeso.INSTANCE, true);
    public static final Denomination mxn100 = new Denomination(100f, VibrationPattern.THIRD, R.string.mxn_100_word, R.string.mxn_100_word_full, MexicanPeso.INSTANCE, false);
    public static final Denomination mxn200 = new Denomination(200f, VibrationPattern.FOURTH, R.string.mxn_200_word, R.string.mxn_200_word_full, MexicanPeso.INSTANCE, false);
    public static final Denomination mxn500 = new Denomination(500f, VibrationPattern.FIFTH, R.string.mxn_500_word, R.string.mxn_500_word_full, MexicanPeso.INSTANCE, false);
    public static final Denomination mxn1000 = new Denomination(1_000f, VibrationPattern.SIXTH, R.string.mxn_1000_word, R.string.mxn_1000_word_full, MexicanPeso.INSTANCE, false);

    public static Denomination getMxn50() {
        return mxn50;
    }

    public static Denomination getMxn20() {
        return mxn20;
    }

    public static Denomination getMxn200() {
        return mxn200;
    }

    public static Denomination getMxn100() {
        return mxn100;
    }

    /**
     * Keys 2 to 7 follow the text order of the face values: 100, 1000, 20, 200, 50, 500. So key 4
     * gives 20 and key 3 gives 1000; keys 0 and 1 return null.
     */
    public static final HashMap<Integer, Denomination> denominationsByKey = MapsKt.hashMapOf(
            TuplesKt.to(2, mxn100),
            TuplesKt.to(3, mxn1000),
            TuplesKt.to(4, mxn20),
            TuplesKt.to(5, mxn200),
            TuplesKt.to(6, mxn50),
            TuplesKt.to(7, mxn500)
    );
    public static HashMap<Integer, Denomination> getDenominationsByKey() {
        return denominationsByKey;
    }

    /**
     * The first argument, 8, is one more than the highest key, 7.
     */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(8, 224, 0, 0, 0, 28);
    public static NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static Denomination getMxn500() {
        return mxn500;
    }

    public static Denomination getMxn1000() {
        return mxn1000;
    }
}
