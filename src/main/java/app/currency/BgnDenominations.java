/*
 * Builds the BgnDenominations constants for BulgarianLevCurrency: five Denomination objects with
 * vibration patterns FIRST to FIFTH in ascending value, one classifier setting and an
 * index-to-denomination map. These are all assigned once in the static initializer and exposed
 * through plain getters. The map is shared and mutable.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class BgnDenominations {
    
    public static final Denomination bgn5;
    public static final Denomination bgn10;
    public static final Denomination bgn20;
    public static final Denomination bgn50;
    public static final Denomination bgn100;
    public static final NeuralNetworkSetting classifier;
    /**
     * Keys run 1 to 5 in the text order of the face values: 1 is 10, 2 is 100, 3 is 20, 4 is 5 and
     * 5 is 50. No entry has key 0, so get(0) returns null.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;
    
    public BgnDenominations() {
    }
    
    public static final Denomination getBgn5() {
        return bgn5;
    }
    
    public static final Denomination getBgn10() {
        return bgn10;
    }
    
    public static final Denomination getBgn20() {
        return bgn20;
    }
    
    public static final Denomination getBgn50() {
        return bgn50;
    }
    
    public static final Denomination getBgn100() {
        return bgn100;
    }
    
    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }
    
    /**
     * Raw HashMap return type, so callers must cast the Denomination values they read.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }
    
    static {
        // Only 5 and 10 pass true as the last argument. All five must be assigned before the map
        // below reads them.
        bgn5 = new Denomination(5.0F, VibrationPattern.FIRST, R.string.bgn_5_word, R.string.bgn_5_word_full, BulgarianLevCurrency.INSTANCE, true);
        bgn10 = new Denomination(10.0F, VibrationPattern.SECOND, R.string.bgn_10_word, R.string.bgn_10_word_full, BulgarianLevCurrency.INSTANCE, true);
        bgn20 = new Denomination(20.0F, VibrationPattern.THIRD, R.string.bgn_20_word, R.string.bgn_20_word_full, BulgarianLevCurrency.INSTANCE, false);
        bgn50 = new Denomination(50.0F, VibrationPattern.FOURTH, R.string.bgn_50_word, R.string.bgn_50_word_full, BulgarianLevCurrency.INSTANCE, false);
        bgn100 = new Denomination(100.0F, VibrationPattern.FIFTH, R.string.bgn_100_word, R.string.bgn_100_word_full, BulgarianLevCurrency.INSTANCE, false);
        // Its first argument is 7, against 8 in the six-denomination AllDenominations table.
        classifier = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
        // classifier output index -> denomination
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(1, bgn10), TuplesKt.to(2, bgn100), TuplesKt.to(3, bgn20), TuplesKt.to(4, bgn5), TuplesKt.to(5, bgn50));
    }
}
