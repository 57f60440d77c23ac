/*
 * Creates five dollar notes once, when the class loads. It exposes them as static fields and
 * getters, plus a classifier setting and a code-to-note map that holds the same objects. Each note
 * gets a value, a vibration pattern, two word resources and the shared currency, and the map is
 * then built from the finished fields.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Dollar notes from 5 to 100, all tied to NewZealandDollarCurrency.INSTANCE.
 */
public final class NewZealandDollarDenominations {

    /**
     * Shared setting for the classifier, built from fixed constants in the static block.
     */
    public static final NeuralNetworkSetting classifierConfig;

    /**
     * Codes 2 to 6 each map to one note, out of value order: 2 is 10, 3 is 100 and 5 is 5. Any
     * other code gives null.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final Denomination fiftyDollar;

    public static final Denomination fiveDollar;

    public static final Denomination hundredDollar;

    public static final Denomination tenDollar;

    public static final Denomination twentyDollar;

    static {

        final VibrationPattern fivePattern = VibrationPattern.FIRST;
        final int fiveWord = R.string.nzd_5_word;
        final int fiveWordFull = R.string.nzd_5_word_full;
        final NewZealandDollarCurrency nzdCurrency = NewZealandDollarCurrency.INSTANCE;
        // Only the 5 and 10 notes pass true as the last argument.
        fiveDollar = new Denomination(5.0f, fivePattern, fiveWord, fiveWordFull, nzdCurrency, true);
        final VibrationPattern tenPattern = VibrationPattern.SECOND;
        final int tenWord = R.string.nzd_10_word;
        final int tenWordFull = R.string.nzd_10_word_full;
        tenDollar = new Denomination(10.0f, tenPattern, tenWord, tenWordFull, nzdCurrency, true);
        final VibrationPattern twentyPattern = VibrationPattern.THIRD;
        final int twentyWord = R.string.nzd_20_word;
        final int twentyWordFull = R.string.nzd_20_word_full;
        twentyDollar = new Denomination(20.0f, twentyPattern, twentyWord, twentyWordFull, nzdCurrency, false);
        final VibrationPattern fiftyPattern = VibrationPattern.FOURTH;
        final int fiftyWord = R.string.nzd_50_word;
        final int fiftyWordFull = R.string.nzd_50_word_full;
        fiftyDollar = new Denomination(50.0f, fiftyPattern, fiftyWord, fiftyWordFull, nzdCurrency, false);
        // The hundred note takes SIXTH, so no note in this set uses FIFTH, and code matching on
        // pattern never sees FIFTH here.
        final VibrationPattern hundredPattern = VibrationPattern.SIXTH;
        final int hundredWord = R.string.nzd_100_word;
        final int hundredWordFull = R.string.nzd_100_word_full;
        hundredDollar = new Denomination(100.0f, hundredPattern, hundredWord, hundredWordFull, nzdCurrency, false);
        classifierConfig = new NeuralNetworkSetting(7, 224, 0.0f, 0, 0, 28);
        // Must follow every constructor, so that no value in the map is null.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, tenDollar), TuplesKt.to(3, hundredDollar), TuplesKt.to(4, twentyDollar), TuplesKt.to(5, fiveDollar), TuplesKt.to(6, fiftyDollar));
    }

    public static final Denomination getFiftyDollar() {
        return fiftyDollar;
    }

    public static final Denomination getTwentyDollar() {
        return twentyDollar;
    }

    public static final Denomination getFiveDollar() {
        return fiveDollar;
    }

    public static final Denomination getTenDollar() {
        return tenDollar;
    }

    /**
     * Returns the shared map itself rather than a copy, so changes by any caller reach all others.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return classifierConfig;
    }

    public static final Denomination getHundredDollar() {
        return hundredDollar;
    }
}
