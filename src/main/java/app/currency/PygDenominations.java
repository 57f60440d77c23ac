/*
 * Six notes of one currency (2000 to 100000) are built once as shared Denomination objects at
 * class load, plus classification settings and a map from integer code to note. Vibration patterns
 * FIRST to SIXTH rise with value, and the getters return the same instances the map stores.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class PygDenominations {

    /**
     * The last flag is true only for the two lowest notes, 2000 and 5000.
     */
    public static final Denomination denomination2000 = new Denomination(2000.0f,  VibrationPattern.FIRST, R.string.pyg_2000_word, R.string.pyg_2000_word_full, PygCurrency.instance, true);
    public static final Denomination denomination5000 = new Denomination( 5000.0f, VibrationPattern.SECOND, R.string.pyg_5000_word, R.string.pyg_5000_word_full, PygCurrency.instance, true);
    public static final Denomination denomination10000 = new Denomination(10000.0f, VibrationPattern.THIRD, R.string.pyg_10000_word, R.string.pyg_10000_word_full, PygCurrency.instance, false);
    public static final Denomination denomination20000 = new Denomination(20000.0f, VibrationPattern.FOURTH, R.string.pyg_20000_word, R.string.pyg_20000_word_full, PygCurrency.instance, false);
    public static final Denomination denomination50000 = new Denomination(50000.0f, VibrationPattern.FIFTH, R.string.pyg_50000_word, R.string.pyg_50000_word_full, PygCurrency.instance, false);
    public static final Denomination denomination100000 = new Denomination(100000.0f, VibrationPattern.SIXTH, R.string.pyg_100000_word, R.string.pyg_100000_word_full, PygCurrency.instance, false);

    /**
     * The first argument is 8 here, between the 7 of the five-note tables and the 9 of the
     * seven-note ones.
     */
    public static final NeuralNetworkSetting classificationConfig = new NeuralNetworkSetting(8, 224, 0.0f, 0, 0, 28);
    

   /**
    * Codes 2 to 7 follow the text order of the values ("10000", "100000", "2000", "20000", "5000",
    * "50000"). For example, code 4 gives 2000 and code 3 gives 100000. The map stays below the
    * notes because an initializer cannot name them before they are declared.
    */
   public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(2, denomination10000),
            TuplesKt.to(3, denomination100000),
            TuplesKt.to(4, denomination2000),
            TuplesKt.to(5, denomination20000),
            TuplesKt.to(6, denomination5000),
            TuplesKt.to(7, denomination50000)
    );        public static final Denomination getDenomination5000() {
        return denomination5000;
    }

    public static final Denomination getDenomination2000() {
        return denomination2000;
    }

    public static final Denomination getDenomination20000() {
        return denomination20000;
    }

    public static final Denomination getDenomination10000() {
        return denomination10000;
    }    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassificationConfig() {
        return classificationConfig;
    }    public static final Denomination getDenomination50000() {
        return denomination50000;
    }    public static final Denomination getDenomination100000() {
        return denomination100000;
    }


}
