/*
 * Defines the five BYN notes as shared Denomination objects, along with a neural network setting
 * and a map from integer key to note. The static block builds each of these once, in order, and
 * every getter just returns the field that block set, so the first getter call runs the whole
 * block.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class BynDenominations {
    public static final Denomination byn5;
    public static final Denomination byn10;
    public static final Denomination byn20;
    public static final Denomination byn50;
    public static final Denomination byn100;
    public static final NeuralNetworkSetting classificationConfig;
    public static final HashMap<Integer, Denomination> denominationsByKey;


    public static final HashMap getDenominationsByKey() {
        return denominationsByKey;
    }

    static {
        // Notes are built in ascending value, each with the next vibration pattern from FIRST to
        // FIFTH, its two string resources and the shared BYN currency; the last argument is true
        // only for 5 and 10.
        Denomination denomination = new Denomination(5.0F, VibrationPattern.FIRST, R.string.byn_5_word, R.string.byn_5_word_full, BynCurrency.INSTANCE, true);
        byn5 = denomination;
        denomination = new Denomination(10.0F, VibrationPattern.SECOND, R.string.byn_10_word, R.string.byn_10_word_full, BynCurrency.INSTANCE, true);
        byn10 = denomination;
        denomination = new Denomination(20.0F, VibrationPattern.THIRD, R.string.byn_20_word, R.string.byn_20_word_full, BynCurrency.INSTANCE, false);
        byn20 = denomination;
        denomination = new Denomination(50.0F, VibrationPattern.FOURTH, R.string.byn_50_word, R.string.byn_50_word_full, BynCurrency.INSTANCE, false);
        byn50 = denomination;
        denomination = new Denomination(100.0F, VibrationPattern.FIFTH, R.string.byn_100_word, R.string.byn_100_word_full, BynCurrency.INSTANCE, false);
        byn100 = denomination;
        classificationConfig = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
        // Built last because it reads the five note fields. Keys 1 to 5 follow the text sort of
        // the values, not their size: 1 is 10, 2 is 100, 3 is 20, 4 is 5 and 5 is 50.
        denominationsByKey = MapsKt.hashMapOf(TuplesKt.to(1, byn10), TuplesKt.to(2, byn100), TuplesKt.to(3, byn20), TuplesKt.to(4, byn5), TuplesKt.to(5, byn50));
    }

    public static final Denomination getByn5() {
        return byn5;
    }

    public static final Denomination getByn10() {
        return byn10;
    }

    public static final Denomination getByn20() {
        return byn20;
    }

    public static final Denomination getByn50() {
        return byn50;
    }


    public static final NeuralNetworkSetting getClassificationConfig() {
        return classificationConfig;
    }

    public static final Denomination getByn100() {
        return byn100;
    }
}
