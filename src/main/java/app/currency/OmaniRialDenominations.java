/*
 * Creates five rial notes (1, 5, 10, 20 and 50) once, when the class loads, each linked to the
 * single OmrCurrency instance. It exposes them through static fields, getters and a map from
 * integer codes to those objects. Patterns FIRST to FIFTH follow ascending value, and a classifier
 * setting is built alongside.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class OmaniRialDenominations {

    public static final NeuralNetworkSetting classifierConfig;

    /**
     * Codes 2 to 6 map to 1, 10, 20, 5 and 50 rial, in that code order. The static block lists the
     * pairs out of order, which makes no difference to a HashMap lookup. Any other code returns
     * null.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final Denomination fiftyRial;

    public static final Denomination fiveRial;

    public static final Denomination oneRial;

    public static final Denomination tenRial;

    public static final Denomination twentyRial;

    static {

        final VibrationPattern onePattern = VibrationPattern.FIRST;
        final int oneWord = R.string.omr_1_word;
        final int oneWordFull = R.string.omr_1_word_full;
        // Taken once and reused, so all five notes point at the same currency object.
        final OmrCurrency rialCurrency = OmrCurrency.instance;
        // Only the 1 and 5 rial notes pass true as the last argument.
        oneRial = new Denomination(1.0f, onePattern, oneWord, oneWordFull, rialCurrency, true);
        final VibrationPattern fivePattern = VibrationPattern.SECOND;
        final int fiveWord = R.string.omr_5_word;
        final int fiveWordFull = R.string.omr_5_word_full;
        fiveRial = new Denomination(5.0f, fivePattern, fiveWord, fiveWordFull, rialCurrency, true);
        final VibrationPattern tenPattern = VibrationPattern.THIRD;
        final int tenWord = R.string.omr_10_word;
        final int tenWordFull = R.string.omr_10_word_full;
        tenRial = new Denomination(10.0f, tenPattern, tenWord, tenWordFull, rialCurrency, false);
        final VibrationPattern twentyPattern = VibrationPattern.FOURTH;
        final int twentyWord = R.string.omr_20_word;
        final int twentyWordFull = R.string.omr_20_word_full;
        twentyRial = new Denomination(20.0f, twentyPattern, twentyWord, twentyWordFull, rialCurrency, false);
        final VibrationPattern fiftyPattern = VibrationPattern.FIFTH;
        final int fiftyWord = R.string.omr_50_word;
        final int fiftyWordFull = R.string.omr_50_word_full;
        fiftyRial = new Denomination(50.0f, fiftyPattern, fiftyWord, fiftyWordFull, rialCurrency, false);
        classifierConfig = new NeuralNetworkSetting(7, 224, 0.0f, 0, 0, 28);
        // Built after every note field is assigned; built earlier, the map would hold null values.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(3, tenRial), TuplesKt.to(2, oneRial), TuplesKt.to(5, fiveRial), TuplesKt.to(4, twentyRial), TuplesKt.to(6, fiftyRial));
    }

    public static final Denomination getFiftyRial() {
        return fiftyRial;
    }

    public static final Denomination getTwentyRial() {
        return twentyRial;
    }

    public static final Denomination getFiveRial() {
        return fiveRial;
    }

    public static final Denomination getOneRial() {
        return oneRial;
    }

    /**
     * Returns the live shared map, so edits made through it affect every caller.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return classifierConfig;
    }

    public static final Denomination getTenRial() {
        return tenRial;
    }
}
