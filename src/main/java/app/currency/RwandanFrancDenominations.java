/*
 * Defines the four Rwandan franc denominations from 500 to 5,000, the classifier setting and the
 * map from classifier output codes to denominations, each tied to RwandanFrancCurrency.instance.
 * Static initializers run in textual order, so the denomination fields are set before
 * denominationsByCode reads them. The getters hand out those same shared objects.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/* Contains the Rwandan Franc currency by individual denominations and
 * other required components of the currency recognition system. */
public final class RwandanFrancDenominations {

    // region Denominations by name
    public static final Denomination fiveHundred = new Denomination(
            500,
            VibrationPattern.FIRST,
            R.string.rwf_500_word,
            R.string.rwf_500_word_full,
            RwandanFrancCurrency.instance,
            true
    );
    /**
     * Patterns rise with value, FIRST for 500 through FOURTH for 5,000, and only fiveHundred has
     * the last flag set to true.
     */
    public static final Denomination thousand = new Denomination(
            1_000,
            VibrationPattern.SECOND,
            R.string.rwf_1000_word,
            R.string.rwf_1000_word_full,
            RwandanFrancCurrency.instance,
            false
    );
    /**
     * twoThousand is code 3 in the map.
     */
    public static final Denomination twoThousand = new Denomination(
            2_000,
            VibrationPattern.THIRD,
            R.string.rwf_2000_word,
            R.string.rwf_2000_word_full,
            RwandanFrancCurrency.instance,
            false
    );
    /**
     * fiveThousand, the top note, takes the highest code, 5.
     */
    public static final Denomination fiveThousand = new Denomination(
            5_000,
            VibrationPattern.FOURTH,
            R.string.rwf_5000_word,
            R.string.rwf_5000_word_full,
            RwandanFrancCurrency.instance,
            false
    );
    // endregion

    /* Contains configuration for the denomination classifier used for
     * recognizing specific Rwandan Franc denominations. */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(
            6,
            224,
            0f,
            0,
            0,
            28
    );

    /* Contains values in code format used by the classifier to recognize
     * specific denominations. */
    public static final HashMap<Integer, Denomination> denominationsByCode =
            MapsKt.hashMapOf(
                    TuplesKt.to(2, thousand),
                    TuplesKt.to(3, twoThousand),
                    TuplesKt.to(4, fiveHundred),
                    TuplesKt.to(5, fiveThousand)
            );

    public static final Denomination getFiveHundred() {
        return fiveHundred;
    }

    public static final Denomination getFiveThousand() {
        return fiveThousand;
    }

    public static final Denomination getThousand() {
        return thousand;
    }

    /**
     * Returns the shared map itself. Codes run 2 to 5: 2 gives thousand, 4 gives fiveHundred and 5
     * gives fiveThousand, while code 1 has no entry.
     */
    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static final Denomination getTwoThousand() {
        return twoThousand;
    }

}
