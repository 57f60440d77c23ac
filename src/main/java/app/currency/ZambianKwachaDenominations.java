/*
 * Creates six kwacha notes once in the static initializer and exposes each as a static field and
 * getter. It also gathers them into a map from integer codes, alongside a classifier setting.
 * Vibration patterns run FIRST to SIXTH in ascending value, from the 2 note to the 100 note. Every
 * note shares one ZmwCurrency instance, read at the start of the block.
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
 * Kwacha notes from 2 to 100, all tied to ZmwCurrency.INSTANCE.
 */
public final class ZambianKwachaDenominations {

    public static final NeuralNetworkSetting classifierConfig;

    /**
     * Codes 2 to 7 cover the six notes, out of value order: 2 is 10, 4 is 2 and 6 is 5 kwacha.
     * Codes outside that range return null.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final Denomination fiftyKwacha;

    public static final Denomination fiveKwacha;

    public static final Denomination hundredKwacha;

    public static final Denomination tenKwacha;

    public static final Denomination twentyKwacha;

    public static final Denomination twoKwacha;

    static {

        final VibrationPattern twoPattern = VibrationPattern.FIRST;
        final int twoWord = R.string.zmw_2_word;
        final int twoWordFull = R.string.zmw_2_word_full;
        // Read before the first constructor, so every note gets the same, already initialized
        // currency object.
        final ZmwCurrency zmwCurrency = ZmwCurrency.INSTANCE;
        // Only the 2 and 5 notes pass true as the last argument; 10 and above pass false.
        twoKwacha = new Denomination(2.0f, twoPattern, twoWord, twoWordFull, zmwCurrency, true);
        final VibrationPattern fivePattern = VibrationPattern.SECOND;
        final int fiveWord = R.string.zmw_5_word;
        final int fiveWordFull = R.string.zmw_5_word_full;
        fiveKwacha = new Denomination(5.0f, fivePattern, fiveWord, fiveWordFull, zmwCurrency, true);
        final VibrationPattern tenPattern = VibrationPattern.THIRD;
        final int tenWord = R.string.zmw_10_word;
        final int tenWordFull = R.string.zmw_10_word_full;
        tenKwacha = new Denomination(10.0f, tenPattern, tenWord, tenWordFull, zmwCurrency, false);
        final VibrationPattern twentyPattern = VibrationPattern.FOURTH;
        final int twentyWord = R.string.zmw_20_word;
        final int twentyWordFull = R.string.zmw_20_word_full;
        twentyKwacha = new Denomination(20.0f, twentyPattern, twentyWord, twentyWordFull, zmwCurrency, false);
        final VibrationPattern fiftyPattern = VibrationPattern.FIFTH;
        final int fiftyWord = R.string.zmw_50_word;
        final int fiftyWordFull = R.string.zmw_50_word_full;
        fiftyKwacha = new Denomination(50.0f, fiftyPattern, fiftyWord, fiftyWordFull, zmwCurrency, false);
        final VibrationPattern hundredPattern = VibrationPattern.SIXTH;
        final int hundredWord = R.string.zmw_100_word;
        final int hundredWordFull = R.string.zmw_100_word_full;
        hundredKwacha = new Denomination(100.0f, hundredPattern, hundredWord, hundredWordFull, zmwCurrency, false);
        classifierConfig = new NeuralNetworkSetting(8, 224, 0.0f, 0, 0, 28);
        // Runs after all six notes exist; placed earlier, it would insert null values. Keys must
        // stay unique, since a repeated key keeps only the later pair.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, tenKwacha), TuplesKt.to(3, hundredKwacha), TuplesKt.to(4, twoKwacha), TuplesKt.to(5, twentyKwacha), TuplesKt.to(6, fiveKwacha), TuplesKt.to(7, fiftyKwacha));
    }

    public static final Denomination getFiveKwacha() {
        return fiveKwacha;
    }

    public static final Denomination getTwoKwacha() {
        return twoKwacha;
    }

    public static final Denomination getTwentyKwacha() {
        return twentyKwacha;
    }

    public static final Denomination getTenKwacha() {
        return tenKwacha;
    }

    /**
     * Returns the stored map itself with a raw type, so callers can change the shared entries and
     * get no generic checks.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return classifierConfig;
    }

    public static final Denomination getFiftyKwacha() {
        return fiftyKwacha;
    }

    public static final Denomination getHundredKwacha() {
        return hundredKwacha;
    }
}
