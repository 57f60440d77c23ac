/*
 * Builds the ThbDenominations constants for ThaiBahtCurrency.instance: five Denomination objects
 * with patterns FIRST to FIFTH in ascending value, one classifier setting and an
 * index-to-denomination map. All of them are assigned once in the static initializer and exposed
 * by getters.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class ThbDenominations {
    
    public static final Denomination thb20;
    public static final Denomination thb50;
    public static final Denomination thb100;
    public static final Denomination thb500;
    public static final Denomination thb1000;
    public static final NeuralNetworkSetting classifier;
    /**
     * Keys 2 to 6 follow the text order of the face values: 2 is 100, 3 is 1000, 4 is 20, 5 is 50
     * and 6 is 500. Indices 0 and 1 return null.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;
    
    public ThbDenominations() {
    }
    
    public static final Denomination getThb20() {
        return thb20;
    }
    
    public static final Denomination getThb50() {
        return thb50;
    }
    
    public static final Denomination getThb100() {
        return thb100;
    }
    
    public static final Denomination getThb500() {
        return thb500;
    }
    
    public static final Denomination getThb1000() {
        return thb1000;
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
        // Only 20 and 50 pass true as the last argument. The fields must be set before the map at
        // the end stores them.
        thb20 = new Denomination(20.0F, VibrationPattern.FIRST, R.string.thb_20_word, R.string.thb_20_word_full, ThaiBahtCurrency.instance, true);
        thb50 = new Denomination(50.0F, VibrationPattern.SECOND, R.string.thb_50_word, R.string.thb_50_word_full, ThaiBahtCurrency.instance, true);
        thb100 = new Denomination(100.0F, VibrationPattern.THIRD, R.string.thb_100_word, R.string.thb_100_word_full, ThaiBahtCurrency.instance, false);
        thb500 = new Denomination(500.0F, VibrationPattern.FOURTH, R.string.thb_500_word, R.string.thb_500_word_full, ThaiBahtCurrency.instance, false);
        thb1000 = new Denomination(1000.0F, VibrationPattern.FIFTH, R.string.thb_1000_word, R.string.thb_1000_word_full, ThaiBahtCurrency.instance, false);
        // Its first argument is 7, as in the other five-denomination tables.
        classifier = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
        // classifier output index -> denomination
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, thb100), TuplesKt.to(3, thb1000), TuplesKt.to(4, thb20), TuplesKt.to(5, thb50), TuplesKt.to(6, thb500));
    }
}
