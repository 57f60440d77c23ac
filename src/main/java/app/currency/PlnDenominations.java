package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Static table of Polish zloty denominations, each tied to PlnCurrency.instance.
 * Patterns rise with the amount; only the two smallest notes are recognized in the free version.
 */
public final class PlnDenominations {
    public static final Denomination pln10 = new Denomination(10.0f, VibrationPattern.FIRST, R.string.pln_10_word, R.string.pln_10_word_full, PlnCurrency.instance, true);
    public static final Denomination pln20 = new Denomination(20.0f, VibrationPattern.SECOND, R.string.pln_20_word, R.string.pln_20_word_full, PlnCurrency.instance, true);
    public static final Denomination pln50 = new Denomination(50.0f, VibrationPattern.THIRD, R.string.pln_50_word, R.string.pln_50_word_full, PlnCurrency.instance, false);
    public static final Denomination pln100 = new Denomination(100.0f, VibrationPattern.FOURTH, R.string.pln_100_word, R.string.pln_100_word_full, PlnCurrency.instance, false);
    public static final Denomination pln200 = new Denomination(200.0f, VibrationPattern.FIFTH, R.string.pln_200_word, R.string.pln_200_word_full, PlnCurrency.instance, false);
    public static final Denomination pln500 = new Denomination(500.0f, VibrationPattern.SIXTH, R.string.pln_500_word, R.string.pln_500_word_full, PlnCurrency.instance, false);
    /**
     * Codes 1 to 6 follow the text order of the amounts (10, 100, 20, 200, 50, 500), as in the other tables.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(1, pln10), TuplesKt.to(2, pln100), TuplesKt.to(3, pln20), TuplesKt.to(4, pln200), TuplesKt.to(5, pln50), TuplesKt.to(6, pln500));
    /** First argument is the denomination count plus two (6 + 2 = 8), as in the other tables. */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(8, 224, 0.0f, 0, 0, 28);

    public static final Denomination getPln10() {
        return pln10;
    }

    public static final Denomination getPln20() {
        return pln20;
    }

    public static final Denomination getPln50() {
        return pln50;
    }

    public static final Denomination getPln100() {
        return pln100;
    }

    public static final Denomination getPln200() {
        return pln200;
    }

    public static final Denomination getPln500() {
        return pln500;
    }

    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getConfig() {
        return classifier;
    }
}
