package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Static table of Honduran lempira denominations, each tied to HonduranLempiraCurrency.instance.
 * Patterns rise with the amount; only the two smallest notes are recognized in the free version.
 */
public final class HnlDenominations {
    public static final Denomination hnl1 = new Denomination(1.0f, VibrationPattern.FIRST, R.string.hnl_1_word, R.string.hnl_1_word_full, HonduranLempiraCurrency.instance, true);
    public static final Denomination hnl2 = new Denomination(2.0f, VibrationPattern.SECOND, R.string.hnl_2_word, R.string.hnl_2_word_full, HonduranLempiraCurrency.instance, true);
    public static final Denomination hnl5 = new Denomination(5.0f, VibrationPattern.THIRD, R.string.hnl_5_word, R.string.hnl_5_word_full, HonduranLempiraCurrency.instance, false);
    public static final Denomination hnl10 = new Denomination(10.0f, VibrationPattern.FOURTH, R.string.hnl_10_word, R.string.hnl_10_word_full, HonduranLempiraCurrency.instance, false);
    public static final Denomination hnl20 = new Denomination(20.0f, VibrationPattern.FIFTH, R.string.hnl_20_word, R.string.hnl_20_word_full, HonduranLempiraCurrency.instance, false);
    public static final Denomination hnl50 = new Denomination(50.0f, VibrationPattern.SIXTH, R.string.hnl_50_word, R.string.hnl_50_word_full, HonduranLempiraCurrency.instance, false);
    public static final Denomination hnl100 = new Denomination(100.0f, VibrationPattern.SEVENTH, R.string.hnl_100_word, R.string.hnl_100_word_full, HonduranLempiraCurrency.instance, false);
    public static final Denomination hnl200 = new Denomination(200.0f, VibrationPattern.EIGHT, R.string.hnl_200_word, R.string.hnl_200_word_full, HonduranLempiraCurrency.instance, false);
    public static final Denomination hnl500 = new Denomination(500.0f, VibrationPattern.NINTH, R.string.hnl_500_word, R.string.hnl_500_word_full, HonduranLempiraCurrency.instance, false);
    /**
     * Codes 1 to 9 follow the text order of the amounts (1, 10, 100, 2, 20, 200, 5, 50, 500), as in the other tables.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(1, hnl1), TuplesKt.to(2, hnl10), TuplesKt.to(3, hnl100), TuplesKt.to(4, hnl2), TuplesKt.to(5, hnl20), TuplesKt.to(6, hnl200), TuplesKt.to(7, hnl5), TuplesKt.to(8, hnl50), TuplesKt.to(9, hnl500));
    /** First argument is the denomination count plus two (9 + 2 = 11), as in the other tables. */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(11, 224, 0.0f, 0, 0, 28);

    public static final Denomination getHnl1() {
        return hnl1;
    }

    public static final Denomination getHnl2() {
        return hnl2;
    }

    public static final Denomination getHnl5() {
        return hnl5;
    }

    public static final Denomination getHnl10() {
        return hnl10;
    }

    public static final Denomination getHnl20() {
        return hnl20;
    }

    public static final Denomination getHnl50() {
        return hnl50;
    }

    public static final Denomination getHnl100() {
        return hnl100;
    }

    public static final Denomination getHnl200() {
        return hnl200;
    }

    public static final Denomination getHnl500() {
        return hnl500;
    }

    public static final HashMap<Integer, Denomination> getDenominationsByKey() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassificationConfig() {
        return classifier;
    }
}
