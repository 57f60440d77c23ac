/*
 * Defines the six Philippine peso denominations from 20 to 1,000, the classifier setting and the
 * map from classifier output codes to denominations, all tied to PhilippinesCurrency.instance.
 * Static fields initialize top to bottom, so every denomination exists before denominationsByCode
 * stores it. The getters return these shared objects, and changes to the returned map reach every
 * caller.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/** Contains denominations of the currency of The Philippines. */
public final class PhilippinePesoDenominations {

    // region Denominations by name
    public static final Denomination twenty = new Denomination(
        20,
        VibrationPattern.FIRST,
        R.string.php_20_word,
        R.string.php_20_word_full,
        PhilippinesCurrency.instance,
        true
    );
    /**
     * Patterns rise with value from FIRST for 20 to SIXTH for 1,000, and the last flag is true
     * only for 20 and 50.
     */
    public static final Denomination fifty = new Denomination(
        50,
        VibrationPattern.SECOND,
        R.string.php_50_word,
        R.string.php_50_word_full,
        PhilippinesCurrency.instance,
        true
    );
    public static final Denomination hundred = new Denomination(
        100,
        VibrationPattern.THIRD,
        R.string.php_100_word,
        R.string.php_100_word_full,
        PhilippinesCurrency.instance,
        false
    );
    /**
     * twoHundred is code 5, one above twenty at code 4.
     */
    public static final Denomination twoHundred = new Denomination(
        200,
        VibrationPattern.FOURTH,
        R.string.php_200_word,
        R.string.php_200_word_full,
        PhilippinesCurrency.instance,
        false
    );
    public static final Denomination fiveHundred = new Denomination(
        500,
        VibrationPattern.FIFTH,
        R.string.php_500_word,
        R.string.php_500_word_full,
        PhilippinesCurrency.instance,
        false
    );
    /**
     * thousand is the top note yet has code 3 in the map.
     */
    public static final Denomination thousand = new Denomination(
        1_000,
        VibrationPattern.SIXTH,
        R.string.php_1000_word,
        R.string.php_1000_word_full,
        PhilippinesCurrency.instance,
        false
    );
    // endregion

    /** Contains configuration for the denomination classifier used for
     * recognizing specific Philippines Peso denominations. */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(
        8,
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
            TuplesKt.to(6, fifty),
            TuplesKt.to(7, fiveHundred),
            TuplesKt.to(2, hundred),
            TuplesKt.to(5, twoHundred),
            TuplesKt.to(3, thousand),
            TuplesKt.to(4, twenty)
        );

    public static final Denomination getFifty() {
        return fifty;
    }

    public static final Denomination getTwenty() {
        return twenty;
    }

    public static final Denomination getTwoHundred() {
        return twoHundred;
    }

    public static final Denomination getHundred() {
        return hundred;
    }

    /**
     * Returns the shared map itself. The pairs are written out of code order, but a HashMap keys
     * them by code alone: 2 gives hundred, 4 gives twenty and 7 gives fiveHundred, while code 1
     * has no entry.
     */
    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static final Denomination getFiveHundred() {
        return fiveHundred;
    }

    public static final Denomination getThousand() {
        return thousand;
    }

}
