/*
 * Declares the six Afghan afghani notes as shared Denomination constants, plus one
 * NeuralNetworkSetting and a map from integer code to note. Java runs static initializers in text
 * order, so the constants exist before the static block reads them into the map. Moving the block
 * above them would fill the map with nulls. All members are reached through static getters that
 * return the same objects on every call.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class AfghanAfghaniDenominations {
    /**
     * Each note holds its face value, a vibration pattern climbing from FIRST at 10 to SIXTH at
     * 1000, short and full string resources, and the owning currency. The final flag is true for
     * 10 and 20 only.
     */
    public static final Denomination ten = new Denomination(
            10.0f,
            VibrationPattern.FIRST,
            R.string.afn_10_word,
            R.string.afn_10_word_full,
            AfghanAfghani.INSTANCE,
            true
    );
    public static final Denomination twenty = new Denomination(
            20.0f,
            VibrationPattern.SECOND,
            R.string.afn_20_word,
            R.string.afn_20_word_full,
            AfghanAfghani.INSTANCE,
            true
    );
    public static final Denomination fifty = new Denomination(
            50.0f,
            VibrationPattern.THIRD,
            R.string.afn_50_word,
            R.string.afn_50_word_full,
            AfghanAfghani.INSTANCE,
            false
    );
    public static final Denomination hundred = new Denomination(
            100.0f,
            VibrationPattern.FOURTH,
            R.string.afn_100_word,
            R.string.afn_100_word_full,
            AfghanAfghani.INSTANCE,
            false
    );
    public static final Denomination fiveHundred = new Denomination(
            500.0f,
            VibrationPattern.FIFTH,
            R.string.afn_500_word,
            R.string.afn_500_word_full,
            AfghanAfghani.INSTANCE,
            false
    );
    public static final Denomination thousand = new Denomination(
            1000.0f,
            VibrationPattern.SIXTH,
            R.string.afn_1000_word,
            R.string.afn_1000_word_full,
            AfghanAfghani.INSTANCE,
            false
    );

    public static final NeuralNetworkSetting classifierConfig;

    public static final HashMap<Integer, Denomination> denominationsByCode;

    static {
        // Apart from the first argument, 8 here, the arguments match those of the other
        // denomination tables beside it.
        classifierConfig = new NeuralNetworkSetting(8, 224, 0.0f, 0, 0, 28);
        // Codes follow the text order of the values, not their size: 0 is 10, 1 is 100, 2 is 1000,
        // 3 is 20, 4 is 50, 5 is 500.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(0, ten), TuplesKt.to(1, hundred), TuplesKt.to(2, thousand),
                TuplesKt.to(3, twenty), TuplesKt.to(4, fifty), TuplesKt.to(5, fiveHundred));
    }

    public static final Denomination getFifty() {
        return fifty;
    }

    public static final Denomination getThousand() {
        return thousand;
    }

    public static final Denomination getTwenty() {
        return twenty;
    }

    public static final Denomination getTen() {
        return ten;
    }

    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return classifierConfig;
    }

    public static final Denomination getFiveHundred() {
        return fiveHundred;
    }

    public static final Denomination getHundred() {
        return hundred;
    }
}
