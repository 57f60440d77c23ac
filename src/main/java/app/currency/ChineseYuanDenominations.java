/*
 * Creates eight yuan and fen notes once, when the class is first loaded, and exposes them through
 * static fields, getters, a classifier setting and a map from integer codes to the same objects.
 * Values run from 0.1 to 100, stored as floats, and every note shares the single CnyCurrency
 * instance. The two fen notes carry no vibration pattern. The six yuan notes get FIRST through
 * SIXTH in ascending value order.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class ChineseYuanDenominations {

    public static final NeuralNetworkSetting classifierConfig;

    /**
     * Codes 1 to 8 each map to one note, but not in value order: 3 is one yuan, 4 is ten yuan and
     * 7 is five yuan. Any code outside 1 to 8 returns null from get.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final Denomination fiftyFen;

    public static final Denomination fiftyYuan;

    public static final Denomination fiveYuan;

    public static final Denomination hundredYuan;

    public static final Denomination oneYuan;

    public static final Denomination tenFen;

    public static final Denomination tenYuan;

    public static final Denomination twentyYuan;

    static {

        final int tenFenWord = R.string.cny_010_word;
        final int tenFenWordFull = R.string.cny_010_word_full;
        final CnyCurrency cnyCurrency = CnyCurrency.instance;
        // A null pattern is passed here and for fiftyFen, so code reading the pattern sees null
        // for both fen notes. 0.1f is not exactly one tenth in binary floating point, so a sum of
        // ten such values need not equal 1.0f exactly.
        tenFen = new Denomination(0.1f, null, tenFenWord, tenFenWordFull, cnyCurrency, true);
        final int fiftyFenWord = R.string.cny_050_word;
        final int fiftyFenWordFull = R.string.cny_050_word_full;
        fiftyFen = new Denomination(0.5f, null, fiftyFenWord, fiftyFenWordFull, cnyCurrency, true);
        final VibrationPattern onePattern = VibrationPattern.FIRST;
        final int oneWord = R.string.cny_1_word;
        final int oneWordFull = R.string.cny_1_word_full;
        // The last argument is true for every note below 10 yuan, including both fen notes, and
        // false from 10 yuan up.
        oneYuan = new Denomination(1.0f, onePattern, oneWord, oneWordFull, cnyCurrency, true);
        final VibrationPattern fivePattern = VibrationPattern.SECOND;
        final int fiveWord = R.string.cny_5_word;
        final int fiveWordFull = R.string.cny_5_word_full;
        fiveYuan = new Denomination(5.0f, fivePattern, fiveWord, fiveWordFull, cnyCurrency, true);
        final VibrationPattern tenPattern = VibrationPattern.THIRD;
        final int tenWord = R.string.cny_10_word;
        final int tenWordFull = R.string.cny_10_word_full;
        tenYuan = new Denomination(10.0f, tenPattern, tenWord, tenWordFull, cnyCurrency, false);
        final VibrationPattern twentyPattern = VibrationPattern.FOURTH;
        final int twentyWord = R.string.cny_20_word;
        final int twentyWordFull = R.string.cny_20_word_full;
        twentyYuan = new Denomination(20.0f, twentyPattern, twentyWord, twentyWordFull, cnyCurrency, false);
        final VibrationPattern fiftyPattern = VibrationPattern.FIFTH;
        final int fiftyWord = R.string.cny_50_word;
        final int fiftyWordFull = R.string.cny_50_word_full;
        fiftyYuan = new Denomination(50.0f, fiftyPattern, fiftyWord, fiftyWordFull, cnyCurrency, false);
        final VibrationPattern hundredPattern = VibrationPattern.SIXTH;
        final int hundredWord = R.string.cny_100_word;
        final int hundredWordFull = R.string.cny_100_word_full;
        hundredYuan = new Denomination(100.0f, hundredPattern, hundredWord, hundredWordFull, cnyCurrency, false);
        classifierConfig = new NeuralNetworkSetting(10, 224, 0.0f, 0, 0, 28);
        // Built only after every note field is set; building it earlier would store null values
        // for the notes not yet created.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(1, tenFen), TuplesKt.to(2, fiftyFen), TuplesKt.to(3, oneYuan), TuplesKt.to(4, tenYuan), TuplesKt.to(5, hundredYuan), TuplesKt.to(6, twentyYuan), TuplesKt.to(7, fiveYuan), TuplesKt.to(8, fiftyYuan));
    }

    public static final Denomination getFiftyYuan() {
        return fiftyYuan;
    }

    public static final Denomination getHundredYuan() {
        return hundredYuan;
    }

    public static final Denomination getOneYuan() {
        return oneYuan;
    }

    public static final Denomination getTenYuan() {
        return tenYuan;
    }

    public static final Denomination getTenFen() {
        return tenFen;
    }

    /**
     * Returns the shared mutable map itself, so changes made through it are seen by every caller.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return classifierConfig;
    }

    public static final Denomination getTwentyYuan() {
        return twentyYuan;
    }

    public static final Denomination getFiveYuan() {
        return fiveYuan;
    }

    public static final Denomination getFiftyFen() {
        return fiftyFen;
    }
}
