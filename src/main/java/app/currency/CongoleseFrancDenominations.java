/*
 * Defines the eight Congolese franc denominations from 50 to 20,000, the classifier setting and
 * the map from classifier output codes to denominations, all tied to CdfCurrency.INSTANCE. Static
 * initializers run top to bottom at class load, so every denomination field is set before
 * denominationsByCode reads it. The getters return those same shared objects, so a change to the
 * map is seen by every caller.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/** Contains the Congolese Franc currency by individual denominations and
 * other required components of the currency recognition system. */
public final class CongoleseFrancDenominations {

    // region Denominations by name
    public static final Denomination fifty = new Denomination(
        50,
        VibrationPattern.FIRST,
        R.string.cdf_50_word,
        R.string.cdf_50_word_full,
        CdfCurrency.INSTANCE,
        true
    );
    /**
     * Vibration patterns follow face value, FIRST for 50 through EIGHT for 20,000, and the final
     * flag is true only for the two lowest notes, 50 and 100.
     */
    public static final Denomination hundred = new Denomination(
        100,
        VibrationPattern.SECOND,
        R.string.cdf_100_word,
        R.string.cdf_100_word_full,
        CdfCurrency.INSTANCE,
        true
    );
    /**
     * twoHundred is code 4 in the map, between tenThousand at code 3 and twentyThousand at code 5.
     */
    public static final Denomination twoHundred = new Denomination(
        200,
        VibrationPattern.THIRD,
        R.string.cdf_200_word,
        R.string.cdf_200_word_full,
        CdfCurrency.INSTANCE,
        false
    );
    public static final Denomination fiveHundred = new Denomination(
        500,
        VibrationPattern.FOURTH,
        R.string.cdf_500_word,
        R.string.cdf_500_word_full,
        CdfCurrency.INSTANCE,
        false
    );
    /**
     * The underscores in 1_000 and the larger values only group digits, so the value is the int
     * 1000.
     */
    public static final Denomination thousand = new Denomination(
        1_000,
        VibrationPattern.FIFTH,
        R.string.cdf_1000_word,
        R.string.cdf_1000_word_full,
        CdfCurrency.INSTANCE,
        false
    );
    public static final Denomination fiveThousand = new Denomination(
        5_000,
        VibrationPattern.SIXTH,
        R.string.cdf_5000_word,
        R.string.cdf_5000_word_full,
        CdfCurrency.INSTANCE,
        false
    );
    /**
     * tenThousand maps to code 3 and twentyThousand to code 5, so code order and value order
     * differ.
     */
    public static final Denomination tenThousand = new Denomination(
        10_000,
        VibrationPattern.SEVENTH,
        R.string.cdf_10000_word,
        R.string.cdf_10000_word_full,
        CdfCurrency.INSTANCE,
        false
    );
    public static final Denomination twentyThousand = new Denomination(
        20_000,
        VibrationPattern.EIGHT,
        R.string.cdf_20000_word,
        R.string.cdf_20000_word_full,
        CdfCurrency.INSTANCE,
        false
    );
    // endregion

    /** Contains configuration for the denomination classifier used for
     * recognizing specific Congolese Franc denominations. */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(
        10,
        224,
        0f,
        0,
        0,
        28
    );

    /** Contains values in code format used by the classifier to recognize
     * specific denominations. */
    public static final HashMap<Integer, Denomination> denominationsByCode =
        MapsKt.hashMapOf(
            TuplesKt.to(1, hundred),
            TuplesKt.to(2, thousand),
            TuplesKt.to(3, tenThousand),
            TuplesKt.to(4, twoHundred),
            TuplesKt.to(5, twentyThousand),
            TuplesKt.to(6, fifty),
            TuplesKt.to(7, fiveHundred),
            TuplesKt.to(8, fiveThousand)
        );

    public static final Denomination getFiveThousand() {
        return fiveThousand;
    }

    public static final Denomination getTwentyThousand() {
        return twentyThousand;
    }

    public static final Denomination getTenThousand() {
        return tenThousand;
    }

    public static final Denomination getTwoHundred() {
        return twoHundred;
    }

    public static final Denomination getHundred() {
        return hundred;
    }

    /**
     * Returns the shared map itself. Codes run 1 to 8 but not by value: 1 gives hundred, 3 gives
     * tenThousand and 6 gives fifty. Any other code, such as 0 or 9, has no entry.
     */
    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static final Denomination getFifty() {
        return fifty;
    }

    public static final Denomination getFiveHundred() {
        return fiveHundred;
    }

    public static final Denomination getThousand() {
        return thousand;
    }

}
