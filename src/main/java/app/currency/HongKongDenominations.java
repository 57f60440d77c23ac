/*
 * Builds a fixed set of objects once, when the class is initialised: six Denomination objects, a
 * NeuralNetworkSetting and a map from integer codes to those denominations. The getters only
 * return these static finals. Each Denomination ties a face value to a VibrationPattern, two
 * string resources and the shared HongKongDollarCurrency instance. The static block has to create
 * every denomination before it builds the map, because the map stores the field values as they are
 * at that moment.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;


import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class HongKongDenominations {
    public static final Denomination ten;
    public static final Denomination twenty;
    public static final Denomination fifty;
    public static final Denomination hundred;
    public static final Denomination fiveHundred;
    public static final Denomination thousand;
    public static final NeuralNetworkSetting classifierConfig;
    /**
     * Keys run from 2 to 7 and do not follow face value. For example, code 4 returns the 1000
     * denomination and code 5 returns the 20.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;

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

    public static final Denomination getFiveHundred() {
        return fiveHundred;
    }

    public static final Denomination getThousand() {
        return thousand;
    }

    /**
     * Returns the shared map itself, not a copy, so a change made through it is seen by every
     * other holder.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return classifierConfig;
    }

    static {
        // Reading instance here initialises HongKongDollarCurrency if that has not happened yet,
        // so every Denomination below refers to one currency object.
        HongKongDollarCurrency hkdCurrency = HongKongDollarCurrency.instance;
        // Patterns go from FIRST to SIXTH in ascending face value. Only the 10 and 20 pass true as
        // the last argument.
        ten = new Denomination(10.0F, VibrationPattern.FIRST, R.string.hkd_10_word, R.string.hkd_10_word_full, hkdCurrency, true);
        twenty = new Denomination(20.0F, VibrationPattern.SECOND, R.string.hkd_20_word, R.string.hkd_20_word_full, hkdCurrency, true);
        fifty = new Denomination(50.0F, VibrationPattern.THIRD, R.string.hkd_50_word, R.string.hkd_50_word_full, hkdCurrency, false);
        hundred = new Denomination(100.0F, VibrationPattern.FOURTH, R.string.hkd_100_word, R.string.hkd_100_word_full, hkdCurrency, false);
        fiveHundred = new Denomination(500.0F, VibrationPattern.FIFTH, R.string.hkd_500_word, R.string.hkd_500_word_full, hkdCurrency, false);
        thousand = new Denomination(1000.0F, VibrationPattern.SIXTH, R.string.hkd_1000_word, R.string.hkd_1000_word_full, hkdCurrency, false);
        // The first argument, 8, is one more than the highest code used in denominationsByCode.
        classifierConfig = new NeuralNetworkSetting(8, 224, 0.0F, 0, 0, 28);
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, ten), TuplesKt.to(3, hundred), TuplesKt.to(6, fifty), TuplesKt.to(7, fiveHundred), TuplesKt.to(4, thousand), TuplesKt.to(5, twenty));
    }
}
