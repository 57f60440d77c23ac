/*
 * Builds five fixed notes once, when the class is first loaded. It exposes them as static fields
 * and getters, along with one classifier setting and a map from integer codes to the same objects.
 * Each note gets a value, a vibration pattern in ascending value order, two string resources and
 * the shared currency. The map is filled last, from those finished fields.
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
 * XOF notes from 500 to 10000, all tied to XofCurrency.INSTANCE.
 */
public final class CfaFranc500Denominations {

    /**
     * Setting for the neural-network classifier; it is built from fixed constants in the static
     * block and shared by every caller.
     */
    public static final NeuralNetworkSetting classifierConfig;

    /**
     * Keys are integer codes, not note values; a code with no entry, such as 0, 1 or 7, makes get
     * return null.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final Denomination fiveHundredCfa;

    public static final Denomination fiveThousandCfa;

    public static final Denomination tenThousandCfa;

    public static final Denomination thousandCfa;

    public static final Denomination twoThousandCfa;

    static {

        final VibrationPattern fiveHundredPattern = VibrationPattern.FIRST;
        final int fiveHundredWord = R.string.xof_500_word;
        final int fiveHundredWordFull = R.string.xof_500_word_full;
        // Reading the instance here initializes XofCurrency before any note is built, so all five
        // notes refer to the same currency object.
        final XofCurrency xofCurrency = XofCurrency.INSTANCE;
        // Only the 500 and 1000 notes pass true as the last argument; the three higher notes pass
        // false.
        fiveHundredCfa = new Denomination(500.0f, fiveHundredPattern, fiveHundredWord, fiveHundredWordFull, xofCurrency, true);
        final VibrationPattern thousandPattern = VibrationPattern.SECOND;
        final int thousandWord = R.string.xof_1000_word;
        final int thousandWordFull = R.string.xof_1000_word_full;
        thousandCfa = new Denomination(1000.0f, thousandPattern, thousandWord, thousandWordFull, xofCurrency, true);
        final VibrationPattern twoThousandPattern = VibrationPattern.THIRD;
        final int twoThousandWord = R.string.xof_2000_word;
        final int twoThousandWordFull = R.string.xof_2000_word_full;
        twoThousandCfa = new Denomination(2000.0f, twoThousandPattern, twoThousandWord, twoThousandWordFull, xofCurrency, false);
        final VibrationPattern fiveThousandPattern = VibrationPattern.FOURTH;
        final int fiveThousandWord = R.string.xof_5000_word;
        final int fiveThousandWordFull = R.string.xof_5000_word_full;
        fiveThousandCfa = new Denomination(5000.0f, fiveThousandPattern, fiveThousandWord, fiveThousandWordFull, xofCurrency, false);
        final VibrationPattern tenThousandPattern = VibrationPattern.FIFTH;
        final int tenThousandWord = R.string.xof_10000_word;
        final int tenThousandWordFull = R.string.xof_10000_word_full;
        tenThousandCfa = new Denomination(10000.0f, tenThousandPattern, tenThousandWord, tenThousandWordFull, xofCurrency, false);
        classifierConfig = new NeuralNetworkSetting(7, 224, 0.0f, 0, 0, 28);
        // Must run after all five notes are assigned, or the map would store null values. Codes do
        // not follow value order: for example, code 2 is 1000 and code 5 is 500.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, thousandCfa), TuplesKt.to(3, tenThousandCfa), TuplesKt.to(4, twoThousandCfa), TuplesKt.to(5, fiveHundredCfa), TuplesKt.to(6, fiveThousandCfa));
    }

    public static final Denomination getFiveThousandCfa() {
        return fiveThousandCfa;
    }

    public static final Denomination getTwoThousandCfa() {
        return twoThousandCfa;
    }

    public static final Denomination getFiveHundredCfa() {
        return fiveHundredCfa;
    }

    public static final Denomination getThousandCfa() {
        return thousandCfa;
    }

    /**
     * Returns the live shared map rather than a copy, so a put or remove by any caller changes it
     * for every user. The raw return type drops the key and value type checks.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return classifierConfig;
    }

    public static final Denomination getTenThousandCfa() {
        return tenThousandCfa;
    }
}
