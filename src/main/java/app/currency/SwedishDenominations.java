/*
 * Creates six Denomination objects for SekCurrency, a NeuralNetworkSetting and a map from integer
 * codes to those denominations, once, when the class is initialised, and returns them unchanged
 * from the getters. Each Denomination pairs a face value with a VibrationPattern, two string
 * resources and the shared currency instance. The map is built last because it captures the
 * denomination references as they stand at that moment.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;


import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class SwedishDenominations {
    public static final Denomination twenty;
    public static final Denomination fifty;
    public static final Denomination hundred;
    public static final Denomination twoHundred;
    public static final Denomination fiveHundred;
    public static final Denomination thousand;
    public static final NeuralNetworkSetting classifierConfig;
    /**
     * Codes run from 2 to 7 in no face-value order. For example, code 2 returns the 100
     * denomination and code 3 returns the 1000.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final Denomination getTwenty() {
        return twenty;
    }

    public static final Denomination getFifty() {
        return fifty;
    }

    public static final Denomination getHundred() {
        return hundred;
    }

    public static final Denomination getTwoHundred() {
        return twoHundred;
    }

    public static final Denomination getFiveHundred() {
        return fiveHundred;
    }

    public static final Denomination getThousand() {
        return thousand;
    }

    /**
     * Returns the shared map instance itself, so any change made through it is seen by every
     * holder.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return classifierConfig;
    }

    static {
        // Reading INSTANCE initialises SekCurrency if needed, so all six denominations refer to
        // one currency object.
        SekCurrency sekCurrency = SekCurrency.INSTANCE;
        // Patterns go from FIRST to SIXTH in ascending face value. Only the 20 and 50 pass true as
        // the last argument.
        twenty = new Denomination(20.0F, VibrationPattern.FIRST, R.string.sek_20_word, R.string.sek_20_word_full, sekCurrency, true);
        fifty = new Denomination(50.0F, VibrationPattern.SECOND, R.string.sek_50_word, R.string.sek_50_word_full, sekCurrency, true);
        hundred = new Denomination(100.0F, VibrationPattern.THIRD, R.string.sek_100_word, R.string.sek_100_word_full, sekCurrency, false);
        twoHundred = new Denomination(200.0F, VibrationPattern.FOURTH, R.string.sek_200_word, R.string.sek_200_word_full, sekCurrency, false);
        fiveHundred = new Denomination(500.0F, VibrationPattern.FIFTH, R.string.sek_500_word, R.string.sek_500_word_full, sekCurrency, false);
        thousand = new Denomination(1000.0F, VibrationPattern.SIXTH, R.string.sek_1000_word, R.string.sek_1000_word_full, sekCurrency, false);
        // The first argument, 8, is one more than the highest code, 7, in denominationsByCode.
        classifierConfig = new NeuralNetworkSetting(8, 224, 0.0F, 0, 0, 28);
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, hundred), TuplesKt.to(3, thousand), TuplesKt.to(4, twenty), TuplesKt.to(5, twoHundred), TuplesKt.to(6, fifty), TuplesKt.to(7, fiveHundred));
    }
}
