/*
 * Builds the BobDenominations constants for BoliviaCurrency.instance: five Denomination objects,
 * one classifier setting and an index-to-denomination map. All of them are assigned once in the
 * static initializer and returned by plain getters. The 200 denomination uses SIXTH as its
 * vibration pattern, while the others use FIRST to FOURTH.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class BobDenominations {
    
    public static final Denomination bob10;
    public static final Denomination bob20;
    public static final Denomination bob50;
    public static final Denomination bob100;
    public static final Denomination bob200;
    public static final NeuralNetworkSetting classifier;
    /**
     * Keys 1 to 5 follow the text order of the face values: 1 is 10, 2 is 100, 3 is 20, 4 is 200
     * and 5 is 50. The pairs are written out of key order, which does not matter to a HashMap.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;
    
    public BobDenominations() {
    }
    
    public static final Denomination getBob10() {
        return bob10;
    }
    
    public static final Denomination getBob20() {
        return bob20;
    }
    
    public static final Denomination getBob50() {
        return bob50;
    }
    
    public static final Denomination getBob100() {
        return bob100;
    }
    
    public static final Denomination getBob200() {
        return bob200;
    }
    
    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }
    
    /**
     * Raw HashMap return type, so callers must cast the values they read.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }
    
    static {
        // Only 10 and 20 pass true as the last argument. The fields must be set before the map at
        // the end of the block stores them.
        bob10 = new Denomination(10.0F, VibrationPattern.FIRST, R.string.bob_10_word, R.string.bob_10_word_full, BoliviaCurrency.instance, true);
        bob20 = new Denomination(20.0F, VibrationPattern.SECOND, R.string.bob_20_word, R.string.bob_20_word_full, BoliviaCurrency.instance, true);
        bob50 = new Denomination(50.0F, VibrationPattern.THIRD, R.string.bob_50_word, R.string.bob_50_word_full, BoliviaCurrency.instance, false);
        bob100 = new Denomination(100.0F, VibrationPattern.FOURTH, R.string.bob_100_word, R.string.bob_100_word_full, BoliviaCurrency.instance, false);
        bob200 = new Denomination(200.0F, VibrationPattern.SIXTH, R.string.bob_200_word, R.string.bob_200_word_full, BoliviaCurrency.instance, false);
        classifier = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
        // classifier output index -> denomination
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(4, bob200), TuplesKt.to(2, bob100), TuplesKt.to(5, bob50), TuplesKt.to(1, bob10), TuplesKt.to(3, bob20));
    }
}
