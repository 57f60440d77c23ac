/*
 * Declares the six Burundi franc notes, each tied to BifCurrency.INSTANCE, with one
 * NeuralNetworkSetting and a map from integer code to note. Static initializers run in text order,
 * so the note constants are built before the static block puts them into the map. The block must
 * therefore stay below them. The static getters return those same shared objects on each call.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class BurundiFrancDenominations {
    /**
     * Vibration patterns rise with face value, from FIRST at 100 to SIXTH at 10000, so adding a
     * note between two others shifts every pattern above it. The final flag is true for 100 and
     * 500 only.
     */
    public static final Denomination hundred = new Denomination(
            100.0f,
            VibrationPattern.FIRST,
            R.string.bif_100_word,
            R.string.bif_100_word_full,
            BifCurrency.INSTANCE,
            true
    );
    public static final Denomination fiveHundred = new Denomination(
            500.0f,
            VibrationPattern.SECOND,
            R.string.bif_500_word,
            R.string.bif_500_word_full,
            BifCurrency.INSTANCE,
            true
    );
    public static final Denomination thousand = new Denomination(
            1000.0f,
            VibrationPattern.THIRD,
            R.string.bif_1000_word,
            R.string.bif_1000_word_full,
            BifCurrency.INSTANCE,
            false
    );
    public static final Denomination twoThousand = new Denomination(
            2000.0f,
            VibrationPattern.FOURTH,
            R.string.bif_2000_word,
            R.string.bif_2000_word_full,
            BifCurrency.INSTANCE,
            false
    );
    public static final Denomination fiveThousand = new Denomination(
            5000.0f,
            VibrationPattern.FIFTH,
            R.string.bif_5000_word,
            R.string.bif_5000_word_full,
            BifCurrency.INSTANCE,
            false
    );
    public static final Denomination tenThousand = new Denomination(
            10000.0f,
            VibrationPattern.SIXTH,
            R.string.bif_10000_word,
            R.string.bif_10000_word_full,
            BifCurrency.INSTANCE,
            false
    );

    public static final NeuralNetworkSetting classifierConfig;

    public static final HashMap<Integer, Denomination> denominationsByCode;

    static {
        // Same arguments as the Afghan afghani table, leading 8 included.
        classifierConfig = new NeuralNetworkSetting(8, 224, 0.0f, 0, 0, 28);
        // Codes run from 1 to 6 in the text order of the values: 1 is 100, 2 is 1000, 3 is 10000,
        // 4 is 2000, 5 is 500, 6 is 5000. No note sits at 0, so looking up 0 yields null.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(1, hundred), TuplesKt.to(2, thousand), TuplesKt.to(3, tenThousand),
                TuplesKt.to(4, twoThousand), TuplesKt.to(5, fiveHundred), TuplesKt.to(6, fiveThousand));
    }

    public static final Denomination getFiveHundred() {
        return fiveHundred;
    }

    public static final Denomination getTenThousand() {
        return tenThousand;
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

    public static final Denomination getFiveThousand() {
        return fiveThousand;
    }

    public static final Denomination getThousand() {
        return thousand;
    }
}
