/*
 * Builds the KwdDenominations constants for KwdCurrency: six Denomination objects, including the
 * fractional values 0.25 and 0.5, one classifier setting and an index-to-denomination map. All of
 * them are assigned once in the static initializer and returned by plain getters. The vibration
 * patterns run FIRST to SIXTH in ascending value.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class KwdDenominations {
    
    public static final Denomination kwd025;
    public static final Denomination kwd050;
    public static final Denomination kwd1;
    public static final Denomination kwd5;
    public static final Denomination kwd10;
    public static final Denomination kwd20;
    public static final NeuralNetworkSetting classifier;
    /**
     * Keys 2 to 7 follow the text order of the field suffixes: 2 is 0.25, 3 is 0.5, 4 is 1, 5 is
     * 10, 6 is 20 and 7 is 5. Indices 0 and 1 return null.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;
    
    public KwdDenominations() {
    }
    
    public static final Denomination getKwd025() {
        return kwd025;
    }
    
    public static final Denomination getKwd050() {
        return kwd050;
    }
    
    public static final Denomination getKwd1() {
        return kwd1;
    }
    
    public static final Denomination getKwd5() {
        return kwd5;
    }
    
    public static final Denomination getKwd10() {
        return kwd10;
    }
    
    public static final Denomination getKwd20() {
        return kwd20;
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
        // 0.25 and 0.5 are exact in binary floating point, so comparing these values for equality
        // gives exact results. Only these two values pass true as the last argument.
        kwd025 = new Denomination(0.25F, VibrationPattern.FIRST, R.string.kwd_025_word, R.string.kwd_025_word_full, KwdCurrency.INSTANCE, true);
        kwd050 = new Denomination(0.5F, VibrationPattern.SECOND, R.string.kwd_050_word, R.string.kwd_050_word_full, KwdCurrency.INSTANCE, true);
        kwd1 = new Denomination(1.0F, VibrationPattern.THIRD, R.string.kwd_1_word, R.string.kwd_1_word_full, KwdCurrency.INSTANCE, false);
        kwd5 = new Denomination(5.0F, VibrationPattern.FOURTH, R.string.kwd_5_word, R.string.kwd_5_word_full, KwdCurrency.INSTANCE, false);
        kwd10 = new Denomination(10.0F, VibrationPattern.FIFTH, R.string.kwd_10_word, R.string.kwd_10_word_full, KwdCurrency.INSTANCE, false);
        kwd20 = new Denomination(20.0F, VibrationPattern.SIXTH, R.string.kwd_20_word, R.string.kwd_20_word_full, KwdCurrency.INSTANCE, false);
        // Its first argument is 8, matching the other six-denomination table in AllDenominations.
        classifier = new NeuralNetworkSetting(8, 224, 0.0F, 0, 0, 28);
        // classifier output index -> denomination
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, kwd025), TuplesKt.to(3, kwd050), TuplesKt.to(4, kwd1), TuplesKt.to(5, kwd10), TuplesKt.to(6, kwd20), TuplesKt.to(7, kwd5));
    }
}
