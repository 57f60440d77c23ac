/*
 * Builds the KmfDenominations constants for KmfCurrency: five Denomination objects with patterns
 * FIRST to FIFTH in ascending value, one classifier setting and an index-to-denomination map. All
 * of them are assigned once in the static initializer and exposed by getters.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class KmfDenominations {
    
    public static final Denomination kmf500;
    public static final Denomination kmf1000;
    public static final Denomination kmf2000;
    public static final Denomination kmf5000;
    public static final Denomination kmf10000;
    public static final NeuralNetworkSetting classifier;
    /**
     * Keys 2 to 6 follow the text order of the face values: 2 is 1000, 3 is 10000, 4 is 2000, 5 is
     * 500 and 6 is 5000. Indices 0 and 1 have no entry and return null.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;
    
    public KmfDenominations() {
    }
    
    public static final Denomination getKmf500() {
        return kmf500;
    }
    
    public static final Denomination getKmf1000() {
        return kmf1000;
    }
    
    public static final Denomination getKmf2000() {
        return kmf2000;
    }
    
    public static final Denomination getKmf5000() {
        return kmf5000;
    }
    
    public static final Denomination getKmf10000() {
        return kmf10000;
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
        // Only 500 and 1000 pass true as the last argument. The fields must be assigned before the
        // map at the end stores them.
        kmf500 = new Denomination(500.0F, VibrationPattern.FIRST, R.string.kmf_500_word, R.string.kmf_500_word_full, KmfCurrency.INSTANCE, true);
        kmf1000 = new Denomination(1000.0F, VibrationPattern.SECOND, R.string.kmf_1000_word, R.string.kmf_1000_word_full, KmfCurrency.INSTANCE, true);
        kmf2000 = new Denomination(2000.0F, VibrationPattern.THIRD, R.string.kmf_2000_word, R.string.kmf_2000_word_full, KmfCurrency.INSTANCE, false);
        kmf5000 = new Denomination(5000.0F, VibrationPattern.FOURTH, R.string.kmf_5000_word, R.string.kmf_5000_word_full, KmfCurrency.INSTANCE, false);
        kmf10000 = new Denomination(10000.0F, VibrationPattern.FIFTH, R.string.kmf_10000_word, R.string.kmf_10000_word_full, KmfCurrency.INSTANCE, false);
        // Its first argument is 7, as in the other five-denomination tables.
        classifier = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
        // classifier output index -> denomination
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, kmf1000), TuplesKt.to(3, kmf10000), TuplesKt.to(4, kmf2000), TuplesKt.to(5, kmf500), TuplesKt.to(6, kmf5000));
    }
}
