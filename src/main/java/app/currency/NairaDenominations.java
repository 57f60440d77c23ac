/*
 * Creates eight naira notes, from 5 to 1000, exactly once in the static initializer. Each note is
 * exposed as a static field and getter, alongside a classifier setting and a map from integer
 * codes to the same objects. Vibration patterns are handed out in ascending value order, from
 * FIRST for 5 up to EIGHT for 1000. Every note gets a short and a full word resource, and callers
 * reach any note either directly by field or through the map by code.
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
 * Naira notes used for recognition, each tied to NigerianNairaCurrency.INSTANCE, so loading this
 * class also loads that one.
 */
public final class NairaDenominations {

    /**
     * Created once and shared; its arguments are fixed constants that do not depend on the note
     * list.
     */
    public static final NeuralNetworkSetting classifierConfig;

    /**
     * Codes 2 to 9 cover all eight notes; 0, 1 and anything above 9 return null from get. The
     * order is mixed: for example, 3 is 100, 4 is 1000 and 7 is 5.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final Denomination fiftyNaira;

    public static final Denomination fiveHundredNaira;

    public static final Denomination fiveNaira;

    public static final Denomination hundredNaira;

    public static final Denomination tenNaira;

    public static final Denomination thousandNaira;

    public static final Denomination twentyNaira;

    public static final Denomination twoHundredNaira;

    static {

        final VibrationPattern fivePattern = VibrationPattern.FIRST;
        final int fiveWord = R.string.ngn_5_word;
        final int fiveWordFull = R.string.ngn_5_word_full;
        final NigerianNairaCurrency nairaCurrency = NigerianNairaCurrency.INSTANCE;
        // Only the 5 and 10 notes pass true as the last argument; every note from 20 upward passes
        // false.
        fiveNaira = new Denomination(5.0f, fivePattern, fiveWord, fiveWordFull, nairaCurrency, true);
        final VibrationPattern tenPattern = VibrationPattern.SECOND;
        final int tenWord = R.string.ngn_10_word;
        final int tenWordFull = R.string.ngn_10_word_full;
        tenNaira = new Denomination(10.0f, tenPattern, tenWord, tenWordFull, nairaCurrency, true);
        final VibrationPattern twentyPattern = VibrationPattern.THIRD;
        final int twentyWord = R.string.ngn_20_word;
        final int twentyWordFull = R.string.ngn_20_word_full;
        twentyNaira = new Denomination(20.0f, twentyPattern, twentyWord, twentyWordFull, nairaCurrency, false);
        final VibrationPattern fiftyPattern = VibrationPattern.FOURTH;
        final int fiftyWord = R.string.ngn_50_word;
        final int fiftyWordFull = R.string.ngn_50_word_full;
        fiftyNaira = new Denomination(50.0f, fiftyPattern, fiftyWord, fiftyWordFull, nairaCurrency, false);
        final VibrationPattern hundredPattern = VibrationPattern.FIFTH;
        final int hundredWord = R.string.ngn_100_word;
        final int hundredWordFull = R.string.ngn_100_word_full;
        hundredNaira = new Denomination(100.0f, hundredPattern, hundredWord, hundredWordFull, nairaCurrency, false);
        final VibrationPattern twoHundredPattern = VibrationPattern.SIXTH;
        final int twoHundredWord = R.string.ngn_200_word;
        final int twoHundredWordFull = R.string.ngn_200_word_full;
        twoHundredNaira = new Denomination(200.0f, twoHundredPattern, twoHundredWord, twoHundredWordFull, nairaCurrency, false);
        final VibrationPattern fiveHundredPattern = VibrationPattern.SEVENTH;
        final int fiveHundredWord = R.string.ngn_500_word;
        final int fiveHundredWordFull = R.string.ngn_500_word_full;
        fiveHundredNaira = new Denomination(500.0f, fiveHundredPattern, fiveHundredWord, fiveHundredWordFull, nairaCurrency, false);
        // The pattern constant after SEVENTH is named EIGHT, and it is the last pattern this set
        // uses.
        final VibrationPattern thousandPattern = VibrationPattern.EIGHT;
        final int thousandWord = R.string.ngn_1000_word;
        final int thousandWordFull = R.string.ngn_1000_word_full;
        thousandNaira = new Denomination(1000.0f, thousandPattern, thousandWord, thousandWordFull, nairaCurrency, false);
        classifierConfig = new NeuralNetworkSetting(10, 224, 0.0f, 0, 0, 28);
        // Runs last because hashMapOf reads the note fields at this point; moving it above any
        // constructor would put null in the map for that note. A repeated key would let the later
        // pair replace the earlier one, so each code must stay unique.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, tenNaira), TuplesKt.to(3, hundredNaira), TuplesKt.to(4, thousandNaira), TuplesKt.to(5, twentyNaira), TuplesKt.to(6, twoHundredNaira), TuplesKt.to(7, fiveNaira), TuplesKt.to(8, fiftyNaira), TuplesKt.to(9, fiveHundredNaira));
    }

    public static final Denomination getFiveHundredNaira() {
        return fiveHundredNaira;
    }

    public static final Denomination getTwoHundredNaira() {
        return twoHundredNaira;
    }

    public static final Denomination getThousandNaira() {
        return thousandNaira;
    }

    public static final Denomination getTwentyNaira() {
        return twentyNaira;
    }

    public static final Denomination getTenNaira() {
        return tenNaira;
    }

    /**
     * Returns the field itself, so any put or remove by a caller changes the map that every later
     * lookup sees. The raw return type drops the Integer and Denomination type arguments.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return classifierConfig;
    }

    public static final Denomination getFiveNaira() {
        return fiveNaira;
    }

    public static final Denomination getFiftyNaira() {
        return fiftyNaira;
    }

    public static final Denomination getHundredNaira() {
        return hundredNaira;
    }
}
