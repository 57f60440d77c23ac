/*
 * Declares four ILS values as static Denomination constants tied to IlsCurrency.INSTANCE, indexes
 * them by integer code in one HashMap, and keeps the NeuralNetworkSetting used alongside that map.
 * Vibration patterns go FIRST to FOURTH in value order, and the boolean is true only for 20 and
 * 50.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;


import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class IlsDenominations {

    public static final Denomination ils20 = new Denomination(20f, VibrationPattern.FIRST, R.string.ils_20_word, R.string.ils_20_word_full, IlsCurrency.INSTANCE, true);

    public static final Denomination ils50 = new Denomination(50f, VibrationPattern.SECOND, R.string.ils_50_word, R.string.ils_50_word_full, IlsCurrency.INSTANCE, true);

    public static final Denomination ils100 = new Denomination(100f, VibrationPattern.THIRD, R.string.ils_100_word, R.string.ils_100_word_full, IlsCurrency.INSTANCE, false);

    public static final Denomination ils200 = new Denomination(200f, VibrationPattern.FOURTH, R.string.ils_200_word, R.string.ils_200_word_full, IlsCurrency.INSTANCE, false);

    /**
     * Keys start at 2, not 1, and follow the text order of the values (100, 20, 200, 50); a
     * repeated key would keep only its last pair.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(2, ils100),
            TuplesKt.to(3, ils20),
            TuplesKt.to(4, ils200),
            TuplesKt.to(5, ils50)
    );

    /**
     * Its first argument, 6, is two more than the four keys in denominationsByCode.
     */
    public static final NeuralNetworkSetting config = new NeuralNetworkSetting(6, 224, 0f, 0, 0, 28);

    public static final Denomination getIls200() {
        return ils200;
    }

    public static final Denomination getIls50() {
        return ils50;
    }

    public static final Denomination getIls100() {
        return ils100;
    }

    /**
     * Returns the shared map itself, so any edit through it is seen by all callers.
     */
    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return config;
    }

    public static final Denomination getIls20() {
        return ils20;
    }
}
