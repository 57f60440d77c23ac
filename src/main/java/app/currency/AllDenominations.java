/*
 * Builds the AllDenominations constants for the AlbanianLek currency in one static initializer:
 * six Denomination objects, one classifier setting and a map from classifier output index to
 * denomination. Each Denomination gets its face value, a vibration pattern, short and full word
 * string resources, the currency instance and a boolean that is true only for 200 and 500. The
 * getters return these static fields directly. The returned HashMap is the one shared instance, so
 * a change made by any caller is seen by every other caller.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class AllDenominations {
    
    public static final Denomination all200;
    public static final Denomination all500;
    public static final Denomination all1000;
    public static final Denomination all2000;
    public static final Denomination all5000;
    public static final Denomination all10000;
    public static final NeuralNetworkSetting classifier;
    /**
     * Keys 0 to 5 follow the text order of the face values, so 1000 sits at 0, 10000 at 1, 200 at
     * 2, and so on; getting any other index returns null.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;
    
    public AllDenominations() {
    }
    
    public static final Denomination getAll200() {
        return all200;
    }
    
    public static final Denomination getAll500() {
        return all500;
    }
    
    public static final Denomination getAll1000() {
        return all1000;
    }
    
    public static final Denomination getAll2000() {
        return all2000;
    }
    
    public static final Denomination getAll5000() {
        return all5000;
    }
    
    public static final Denomination getAll10000() {
        return all10000;
    }
    
    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }
    
    /**
     * Declared with the raw HashMap type, so callers lose the Integer and Denomination type
     * arguments and must cast what they read.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }
    
    static {
        // Every field must be assigned before the map at the end of this block is built, because
        // hashMapOf stores whatever a field holds at that moment, and an unassigned field would go
        // in as null.
        all200 = new Denomination(200.0F, VibrationPattern.FIRST, R.string.all_200_word, R.string.all_200_word_full, AlbanianLek.INSTANCE, true);
        all500 = new Denomination(500.0F, VibrationPattern.SECOND, R.string.all_500_word, R.string.all_500_word_full, AlbanianLek.INSTANCE, true);
        all1000 = new Denomination(1000.0F, VibrationPattern.THIRD, R.string.all_1000_word, R.string.all_1000_word_full, AlbanianLek.INSTANCE, false);
        all2000 = new Denomination(2000.0F, VibrationPattern.FOURTH, R.string.all_2000_word, R.string.all_2000_word_full, AlbanianLek.INSTANCE, false);
        all5000 = new Denomination(5000.0F, VibrationPattern.FIFTH, R.string.all_5000_word, R.string.all_5000_word_full, AlbanianLek.INSTANCE, false);
        all10000 = new Denomination(10000.0F, VibrationPattern.SIXTH, R.string.all_10000_word, R.string.all_10000_word_full, AlbanianLek.INSTANCE, false);
        // Its first argument is 8 here; all other arguments match the settings in the other
        // denomination tables.
        classifier = new NeuralNetworkSetting(8, 224, 0.0F, 0, 0, 28);
        // classifier output index -> denomination
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(0, all1000), TuplesKt.to(1, all10000), TuplesKt.to(2, all200), TuplesKt.to(3, all2000), TuplesKt.to(4, all500), TuplesKt.to(5, all5000));
    }
}
