/*
 * Declares the six Dominican peso notes, each tied to DominicanPesoCurrency.instance, together
 * with one NeuralNetworkSetting and a map from integer code to note. The note constants come first
 * because static initializers run in text order and the static block reads them. If the block were
 * placed above them, it would store nulls. Every static getter returns the same shared object it
 * was given at class load.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class DominicanPesoDenominations {
    /**
     * Patterns climb with face value, from FIRST at 50 to SIXTH at 2000, so inserting a note
     * shifts each one above it. The closing flag is true for 50 and 100 only.
     */
    public static final Denomination fifty = new Denomination(
            50.0f,
            VibrationPattern.FIRST,
            R.string.dop_50_word,
            R.string.dop_50_word_full,
            DominicanPesoCurrency.instance,
            true
    );
    public static final Denomination hundred = new Denomination(
            100.0f,
            VibrationPattern.SECOND,
            R.string.dop_100_word,
            R.string.dop_100_word_full,
            DominicanPesoCurrency.instance,
            true
    );
    public static final Denomination twoHundred = new Denomination(
            200.0f,
            VibrationPattern.THIRD,
            R.string.dop_200_word,
            R.string.dop_200_word_full,
            DominicanPesoCurrency.instance,
            false
    );
    public static final Denomination fiveHundred = new Denomination(
            500.0f,
            VibrationPattern.FOURTH,
            R.string.dop_500_word,
            R.string.dop_500_word_full,
            DominicanPesoCurrency.instance,
            false
    );
    public static final Denomination thousand = new Denomination(
            1000.0f,
            VibrationPattern.FIFTH,
            R.string.dop_1000_word,
            R.string.dop_1000_word_full,
            DominicanPesoCurrency.instance,
            false
    );
    public static final Denomination twoThousand = new Denomination(
            2000.0f,
            VibrationPattern.SIXTH,
            R.string.dop_2000_word,
            R.string.dop_2000_word_full,
            DominicanPesoCurrency.instance,
            false
    );

    public static final NeuralNetworkSetting classifierConfig;

    public static final HashMap<Integer, Denomination> denominationsByCode;

    static {
        // Identical to the Burundi franc and Afghan afghani settings, including the leading 8.
        classifierConfig = new NeuralNetworkSetting(8, 224, 0.0f, 0, 0, 28);
        // Codes 1 to 6 follow the text order of the values: 1 is 100, 2 is 1000, 3 is 200, 4 is
        // 2000, 5 is 50, 6 is 500. Code 0 has no entry and looks up as null.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(1, hundred), TuplesKt.to(2, thousand), TuplesKt.to(3, twoHundred),
                TuplesKt.to(4, twoThousand), TuplesKt.to(5, fifty), TuplesKt.to(6, fiveHundred));
    }

    public static final Denomination getFifty() {
        return fifty;
    }

    public static final Denomination getTwoHundred() {
        return twoHundred;
    }

    public static final Denomination getTwoThousand() {
        return twoThousand;
    }

    public static final Denomination getHundred() {
        return hundred;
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

    public static final Denomination getThousand() {
        return thousand;
    }
}
