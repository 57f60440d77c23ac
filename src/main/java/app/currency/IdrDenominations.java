/*
 * Defines seven IDR denominations from 1000 to 100000, all tied to IdrCurrency.INSTANCE, together
 * with a map from integer keys to them and a NeuralNetworkSetting. Static fields initialize top to
 * bottom, so the classifier is ready first and the map is built only after every Denomination it
 * references exists.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class IdrDenominations {

    /**
     * The first argument, 9, is one more than the map's highest key, 8.
     */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(9, 224, 0, 0, 0, 28);
    public static NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    /**
     * Vibration patterns rise FIRST to SEVENTH with face value; only 1000 and 2000 pass true as
     * the final argument.
     */
    public static final Denomination idr1000 = new Denomination(1000f, VibrationPattern.FIRST, R.string.idr_1000_word, R.string.idr_1000_word_full, IdrCurrency.INSTANCE, true);
    public static final Denomination idr2000 = new Denomination(2000f, VibrationPattern.SECOND, R.string.idr_2000_word, R.string.idr_2000_word_full, IdrCurrency.INSTANCE, true);
    public static final Denomination idr5000 = new Denomination(5000f, VibrationPattern.THIRD, R.string.idr_5000_word, R.string.idr_5000_word_full, IdrCurrency.INSTANCE, false);
    public static final Denomination idr10000 = new Denomination(10_000f, VibrationPattern.FOURTH, R.string.idr_10000_word, R.string.idr_10000_word_full, IdrCurrency.INSTANCE, false);
    public static final Denomination idr20000 = new Denomination(20_000f, VibrationPattern.FIFTH, R.string.idr_20000_word, R.string.idr_20000_word_full, IdrCurrency.INSTANCE, false);
    public static final Denomination idr50000 = new Denomination(50_000f, VibrationPattern.SIXTH, R.string.idr_50000_word, R.string.idr_50000_word_full, IdrCurrency.INSTANCE, false);
    public static final Denomination idr100000 = new Denomination(100_000f, VibrationPattern.SEVENTH, R.string.idr_100000_word, R.string.idr_100000_word_full, IdrCurrency.INSTANCE, false);

    public static Denomination getIdr20000() {
        return idr20000;
    }

    public static Denomination getIdr100000() {
        return idr100000;
    }

    public static Denomination getIdr2000() {
        return idr2000;
    }

    public static Denomination getIdr1000() {
        return idr1000;
    }

    /**
     * Keys 2 to 8 follow the text order of the face values: 1000 is 2, 10000 is 3, 100000 is 4,
     * then 2000, 20000, 5000 and 50000. Entries are listed out of key order, which HashMap
     * ignores; keys 0 and 1 have no entry, so get returns null for them.
     */
    public static final HashMap<Integer, Denomination> denominationsByKey = MapsKt.hashMapOf(
            TuplesKt.to(2, idr1000),
            TuplesKt.to(6, idr20000),
            TuplesKt.to(4, idr100000),
            TuplesKt.to(8, idr50000),
            TuplesKt.to(5, idr2000),
            TuplesKt.to(3, idr10000),
            TuplesKt.to(7, idr5000)
    );
    /**
     * Returns the shared map itself, so any change made through it is visible to every caller.
     */
    public static HashMap<Integer, Denomination> getDenominationsByKey() {
        return denominationsByKey;
    }

    public static Denomination getIdr5000() {
        return idr5000;
    }

    public static Denomination getIdr50000() {
        return idr50000;
    }

    public static Denomination getIdr10000() {
        return idr10000;
    }
}
