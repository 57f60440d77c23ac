/*
 * Defines the five Libyan dinar denominations, the classifier setting and the map from classifier
 * output codes to denominations, each tied to LydCurrency.INSTANCE. Static fields initialize in
 * textual order, so the denominations exist before denominationsByCode is filled. The getters
 * return the shared objects themselves.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/** Contains denominations of the currency of Libya. */
public final class LibyanDinarDenominations {

    // region Denominations by name
    public static final Denomination one = new Denomination(
        1,
        VibrationPattern.FIRST,
        R.string.lyd_1_word,
        R.string.lyd_1_word_full,
        LydCurrency.INSTANCE,
        true
    );
    /**
     * Patterns rise with value, FIRST for 1 through FIFTH for 50, and the last flag is true only
     * for 1 and 5.
     */
    public static final Denomination five = new Denomination(
        5,
        VibrationPattern.SECOND,
        R.string.lyd_5_word,
        R.string.lyd_5_word_full,
        LydCurrency.INSTANCE,
        true
    );
    /**
     * ten is code 3 in the map, ahead of five at code 5.
     */
    public static final Denomination ten = new Denomination(
        10,
        VibrationPattern.THIRD,
        R.string.lyd_10_word,
        R.string.lyd_10_word_full,
        LydCurrency.INSTANCE,
        false
    );
    public static final Denomination twenty = new Denomination(
        20,
        VibrationPattern.FOURTH,
        R.string.lyd_20_word,
        R.string.lyd_20_word_full,
        LydCurrency.INSTANCE,
        false
    );
    /**
     * fifty carries the highest code, 6, and the last pattern, FIFTH.
     */
    public static final Denomination fifty = new Denomination(
        50,
        VibrationPattern.FIFTH,
        R.string.lyd_50_word,
        R.string.lyd_50_word_full,
        LydCurrency.INSTANCE,
        false
    );
    // endregion

    /** Contains configuration for the denomination classifier used for
     * recognizing specific Libyan Dinar denominations. */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(
        7,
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
            TuplesKt.to(2, one),
            TuplesKt.to(3, ten),
            TuplesKt.to(4, twenty),
            TuplesKt.to(5, five),
            TuplesKt.to(6, fifty)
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

    public static final Denomination getOne() {
        return one;
    }

    /**
     * Returns the shared map itself. Codes start at 2: 2 gives one, 5 gives five and 6 gives
     * fifty. Codes 1 and 7 have no entry.
     */
    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static final Denomination getTen() {
        return ten;
    }

}
