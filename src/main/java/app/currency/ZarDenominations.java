/*
 * Defines five ZAR notes as shared Denomination objects, along with a neural network setting and a
 * key-to-note map, each assigned once in the static block and returned by the getters.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class ZarDenominations {

    public static final Denomination zar10;
    public static final Denomination zar20;
    public static final Denomination zar50;
    public static final Denomination zar100;
    public static final Denomination zar200;
    public static final NeuralNetworkSetting classificationConfig;
    public static final HashMap<Integer, Denomination> denominationsByKey;
    public static final Denomination getZar10() {
        return zar10;
    }

    public static final Denomination getZar20() {
        return zar20;
    }

    public static final Denomination getZar50() {
        return zar50;
    }

    public static final Denomination getZar100() {
        return zar100;
    }

    public static final Denomination getZar200() {
        return zar200;
    }

    public static final NeuralNetworkSetting getClassificationConfig() {
        return classificationConfig;
    }

    /**
     * Hands back the raw map, so callers must cast each value to Denomination.
     */
    public static final HashMap getDenominationsByKey() {
        return denominationsByKey;
    }

    static {
        // The flag is true for the 10 note and is set false before it is reused for the 50 note,
        // so 10 and 20 get true while 50, 100 and 200 get false.
        boolean flag = true;
        Denomination denomination = new Denomination(10.0F, VibrationPattern.FIRST, R.string.zar_10_word, R.string.zar_10_word_full, ZarCurrency.INSTANCE, flag);
        flag = false;
        zar10 = denomination;
        denomination = new Denomination(20.0F, VibrationPattern.SECOND, R.string.zar_20_word, R.string.zar_20_word_full, ZarCurrency.INSTANCE, true);

        zar20 = denomination;
        // From here on, notes go straight into their fields with no temporary variable; the
        // patterns keep rising, from THIRD to FIFTH.
        zar50 = new Denomination(50.0F, VibrationPattern.THIRD, R.string.zar_50_word, R.string.zar_50_word_full, ZarCurrency.INSTANCE,flag);

        zar100 = new Denomination(100.0F, VibrationPattern.FOURTH, R.string.zar_100_word, R.string.zar_100_word_full, ZarCurrency.INSTANCE, false);

        zar200 = new Denomination(200.0F, VibrationPattern.FIFTH, R.string.zar_200_word, R.string.zar_200_word_full, ZarCurrency.INSTANCE, false);

        classificationConfig = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
        // Built last, after every note field is set. Keys 2 to 6 follow the text sort of the
        // values: 2 is 10, 3 is 100, 4 is 20, 5 is 200 and 6 is 50.
        denominationsByKey = MapsKt.hashMapOf(

                TuplesKt.to(2,  zar10)


                ,
                TuplesKt.to(3, zar100),
                TuplesKt.to(4, zar20),
                TuplesKt.to(5, zar200),
                TuplesKt.to(6, zar50)

        );
    }
}
