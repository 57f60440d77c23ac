/*
 * Builds nine Moldovan Denomination objects, a NeuralNetworkSetting and a code-to-denomination map
 * once, at class initialisation, and exposes each of them through a plain getter. Every
 * Denomination pairs a face value with a VibrationPattern, a short and a full string resource, and
 * the shared MdlCurrency instance. The static block creates the denominations before the map,
 * because the map copies the field references at that moment and would otherwise hold nulls.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;


import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class MoldovanDenominations {
    public static final Denomination one;
    public static final Denomination five;
    public static final Denomination ten;
    public static final Denomination twenty;
    public static final Denomination fifty;
    public static final Denomination hundred;
    public static final Denomination twoHundred;
    public static final Denomination fiveHundred;
    public static final Denomination thousand;
    public static final NeuralNetworkSetting classifierConfig;
    /**
     * Codes run from 2 to 10 with no gaps and in no face-value order. For example, code 8 gives
     * the 5 denomination and code 10 gives the 500.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final Denomination getOne() {
        return one;
    }

    public static final Denomination getFive() {
        return five;
    }

    public static final Denomination getTen() {
        return ten;
    }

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

    public static final NeuralNetworkSetting getClassifierConfig() {
        return classifierConfig;
    }

    /**
     * Returns the shared map instance itself, so callers see, and affect, the same entries as
     * every CurrencySet built from it.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    static {
        // Reading INSTANCE initialises MdlCurrency if needed, so all nine denominations point at
        // one currency object.
        MdlCurrency mdlCurrency = MdlCurrency.INSTANCE;
        // Patterns go from FIRST through NINTH in ascending face value, with the eighth constant
        // spelled EIGHT. Only 1, 5 and 10 pass true as the last argument.
        one = new Denomination(1.0F, VibrationPattern.FIRST, R.string.mdl_1_word, R.string.mdl_1_word_full, mdlCurrency, true);
        five = new Denomination(5.0F, VibrationPattern.SECOND, R.string.mdl_5_word, R.string.mdl_5_word_full, mdlCurrency, true);
        ten = new Denomination(10.0F, VibrationPattern.THIRD, R.string.mdl_10_word, R.string.mdl_10_word_full, mdlCurrency, true);
        twenty = new Denomination(20.0F, VibrationPattern.FOURTH, R.string.mdl_20_word, R.string.mdl_20_word_full, mdlCurrency, false);
        fifty = new Denomination(50.0F, VibrationPattern.FIFTH, R.string.mdl_50_word, R.string.mdl_50_word_full, mdlCurrency, false);
        hundred = new Denomination(100.0F, VibrationPattern.SIXTH, R.string.mdl_100_word, R.string.mdl_100_word_full, mdlCurrency, false);
        twoHundred = new Denomination(200.0F, VibrationPattern.SEVENTH, R.string.mdl_200_word, R.string.mdl_200_word_full, mdlCurrency, false);
        fiveHundred = new Denomination(500.0F, VibrationPattern.EIGHT, R.string.mdl_500_word, R.string.mdl_500_word_full, mdlCurrency, false);
        thousand = new Denomination(1000.0F, VibrationPattern.NINTH, R.string.mdl_1000_word, R.string.mdl_1000_word_full, mdlCurrency, false);
        // The first argument, 11, is one more than the highest code, 10, in denominationsByCode.
        classifierConfig = new NeuralNetworkSetting(11, 224, 0.0F, 0, 0, 28);
        // Each of the nine denominations appears exactly once as a value, under its own key.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, one), TuplesKt.to(3, ten), TuplesKt.to(4, hundred), TuplesKt.to(5, thousand), TuplesKt.to(6, twenty), TuplesKt.to(7, twoHundred), TuplesKt.to(8, five), TuplesKt.to(9, fifty), TuplesKt.to(10, fiveHundred));
    }
}
