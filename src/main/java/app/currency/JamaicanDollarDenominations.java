/*
 * Declares the five Jamaican dollar notes, each bound to JamaicanDollarCurrency.instance, with one
 * NeuralNetworkSetting and a map from integer code to note. Static initializers run in text order,
 * so the static block can rely on the note constants existing only while it sits below them.
 * Static getters hand out these same shared objects.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class JamaicanDollarDenominations {
    /**
     * Patterns go up with value, from FIRST at 50 to FIFTH at 5000. The final flag is true for 50
     * alone.
     */
    public static final Denomination fifty = new Denomination(
            50.0f,
            VibrationPattern.FIRST,
            R.string.jmd_50_word,
            R.string.jmd_50_word_full,
            JamaicanDollarCurrency.instance,
            true
    );
    public static final Denomination hundred = new Denomination(
            100.0f,
            VibrationPattern.SECOND,
            R.string.jmd_100_word,
            R.string.jmd_100_word_full,
            JamaicanDollarCurrency.instance,
            false
    );
    public static final Denomination fiveHundred = new Denomination(
            500.0f,
            VibrationPattern.THIRD,
            R.string.jmd_500_word,
            R.string.jmd_500_word_full,
            JamaicanDollarCurrency.instance,
            false
    );
    public static final Denomination thousand = new Denomination(
            1000.0f,
            VibrationPattern.FOURTH,
            R.string.jmd_1000_word,
            R.string.jmd_1000_word_full,
            JamaicanDollarCurrency.instance,
            false
    );
    public static final Denomination fiveThousand = new Denomination(
            5000.0f,
            VibrationPattern.FIFTH,
            R.string.jmd_5000_word,
            R.string.jmd_5000_word_full,
            JamaicanDollarCurrency.instance,
            false
    );

    public static final NeuralNetworkSetting classifierConfig;

    public static final HashMap<Integer, Denomination> denominationsByCode;

    static {
        // The leading argument is 7 here, one less than the six-note tables beside it; the
        // remaining arguments are the same.
        classifierConfig = new NeuralNetworkSetting(7, 224, 0.0f, 0, 0, 28);
        // Codes 2 to 6 follow the text order of the values: 2 is 100, 3 is 1000, 4 is 50, 5 is
        // 500, 6 is 5000. Codes 0 and 1 have no entry and look up as null.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, hundred), TuplesKt.to(3, thousand), TuplesKt.to(4, fifty),
                TuplesKt.to(5, fiveHundred), TuplesKt.to(6, fiveThousand));
    }

    public static final Denomination getFiveThousand() {
        return fiveThousand;
    }

    public static final Denomination getFifty() {
        return fifty;
    }

    public static final Denomination getFiveHundred() {
        return fiveHundred;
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

    public static final Denomination getThousand() {
        return thousand;
    }
}
