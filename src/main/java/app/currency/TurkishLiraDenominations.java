/*
 * Declares the six Turkish lira notes, each tied to TurkishLira.INSTANCE, plus one
 * NeuralNetworkSetting and a map from integer code to note. The static block must stay below the
 * note constants, because static initializers run in text order and the block reads them. Every
 * getter returns the shared object set at class load.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class TurkishLiraDenominations {
    /**
     * Patterns climb with value, from FIRST at 5 to SIXTH at 200. The final flag is true for 5, 10
     * and 200, so it is not limited to the lowest notes.
     */
    public static final Denomination five = new Denomination(
            5.0f,
            VibrationPattern.FIRST,
            R.string.try_5_word,
            R.string.try_5_word_full,
            TurkishLira.INSTANCE,
            true
    );
    public static final Denomination ten = new Denomination(
            10.0f,
            VibrationPattern.SECOND,
            R.string.try_10_word,
            R.string.try_10_word_full,
            TurkishLira.INSTANCE,
            true
    );
    public static final Denomination twenty = new Denomination(
            20.0f,
            VibrationPattern.THIRD,
            R.string.try_20_word,
            R.string.try_20_word_full,
            TurkishLira.INSTANCE,
            false
    );
    public static final Denomination fifty = new Denomination(
            50.0f,
            VibrationPattern.FOURTH,
            R.string.try_50_word,
            R.string.try_50_word_full,
            TurkishLira.INSTANCE,
            false
    );
    public static final Denomination hundred = new Denomination(
            100.0f,
            VibrationPattern.FIFTH,
            R.string.try_100_word,
            R.string.try_100_word_full,
            TurkishLira.INSTANCE,
            false
    );
    public static final Denomination twoHundred = new Denomination(
            200.0f,
            VibrationPattern.SIXTH,
            R.string.try_200_word,
            R.string.try_200_word_full,
            TurkishLira.INSTANCE,
            true
    );

    public static final NeuralNetworkSetting classifierConfig;

    public static final HashMap<Integer, Denomination> denominationsByCode;

    static {
        // Same arguments as the other six-note tables, leading 8 included.
        classifierConfig = new NeuralNetworkSetting(8, 224, 0.0f, 0, 0, 28);
        // Codes 2 to 7 follow the text order of the values, which puts 5 late: 2 is 10, 3 is 100,
        // 4 is 20, 5 is 200, 6 is 5, 7 is 50. Codes 0 and 1 look up as null.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, ten), TuplesKt.to(3, hundred), TuplesKt.to(4, twenty),
                TuplesKt.to(5, twoHundred), TuplesKt.to(6, five), TuplesKt.to(7, fifty));
    }

    public static final Denomination getFive() {
        return five;
    }

    public static final Denomination getTwenty() {
        return twenty;
    }

    public static final Denomination getTwoHundred() {
        return twoHundred;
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

    public static final Denomination getFifty() {
        return fifty;
    }

    public static final Denomination getHundred() {
        return hundred;
    }
}
