/*
 * Defines the five Canadian dollar denominations, the classifier setting and the map from
 * classifier output codes to denominations, each denomination pointing back to
 * CanadaCurrency.instance. Static initializers run top to bottom at class load, so the
 * denomination fields are set before denominationsByCode reads them. Every getter hands out these
 * same shared objects.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/* Contains the Canadian Dollar currency by individual denominations and
 * other required components of the currency recognition system. */
public final class CanadianDollarDenominations {

    // region Denominations by name
    public static final Denomination five = new Denomination(
            5,
            VibrationPattern.FIRST,
            R.string.cad_5_word,
            R.string.cad_5_word_full,
            CanadaCurrency.instance,
            true
    );
    /**
     * Vibration patterns rise with face value, FIRST for 5 through FIFTH for 100, and the final
     * flag is true only for 5 and 10.
     */
    public static final Denomination ten = new Denomination(
            10,
            VibrationPattern.SECOND,
            R.string.cad_10_word,
            R.string.cad_10_word_full,
            CanadaCurrency.instance,
            true
    );
    public static final Denomination twenty = new Denomination(
            20,
            VibrationPattern.THIRD,
            R.string.cad_20_word,
            R.string.cad_20_word_full,
            CanadaCurrency.instance,
            false
    );
    public static final Denomination fifty = new Denomination(
            50,
            VibrationPattern.FOURTH,
            R.string.cad_50_word,
            R.string.cad_50_word_full,
            CanadaCurrency.instance,
            false
    );
    /**
     * hundred is the top denomination yet has code 2 in the map below, not code 5.
     */
    public static final Denomination hundred = new Denomination(
            100,
            VibrationPattern.FIFTH,
            R.string.cad_100_word,
            R.string.cad_100_word_full,
            CanadaCurrency.instance,
            false
    );
    // endregion

    /* Contains configuration for the denomination classifier used for
     * recognizing specific Canadian Dollar denominations. */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(
            7,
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
                    TuplesKt.to(1, ten),
                    TuplesKt.to(2, hundred),
                    TuplesKt.to(3, twenty),
                    TuplesKt.to(4, five),
                    TuplesKt.to(5, fifty)
            );

    public static final Denomination getFifty() {
        return fifty;
    }

    public static final Denomination getTwenty() {
        return twenty;
    }

    public static final Denomination getFive() {
        return five;
    }

    public static final Denomination getTen() {
        return ten;
    }

    /**
     * Returns the shared map itself. Codes are not in value order: 1 gives ten, 2 gives hundred
     * and 4 gives five. A code outside 1 to 5, such as 0 or 6, has no entry, so get returns null.
     */
    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static final Denomination getHundred() {
        return hundred;
    }

}
