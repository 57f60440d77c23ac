/*
 * Builds five Denomination objects for SspCurrency, a NeuralNetworkSetting and a map from integer
 * codes to the denominations, all once at class initialisation. The getters simply return these
 * static finals. The denominations must exist before the map is built, because the map stores
 * whatever references the fields hold at that point.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;


import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class SouthSudanesePoundDenominations {
    public static final Denomination five;
    public static final Denomination ten;
    public static final Denomination twenty;
    public static final Denomination fifty;
    public static final Denomination hundred;
    public static final NeuralNetworkSetting classifierConfig;
    /**
     * Codes run from 2 to 6 and ignore face value. For example, code 2 returns the 10 denomination
     * and code 5 returns the 5.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final Denomination getFifty() {
        return fifty;
    }

    public static final Denomination getTwenty() {
        return twenty;
    }

    public static final Denomination getFive() {
        return five;
    }

    public static final Denomination getTen() {
        return ten;
    }

    /**
     * Hands out the shared map itself rather than a copy.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return classifierConfig;
    }

    public static final Denomination getHundred() {
        return hundred;
    }

    static {
        // Reading INSTANCE initialises SspCurrency if needed, so all five denominations share one
        // currency object.
        SspCurrency sspCurrency = SspCurrency.INSTANCE;
        // Only the 5 and 10 denominations pass true as the last argument.
        five = new Denomination(5.0F, VibrationPattern.FIRST, R.string.ssp_5_word, R.string.ssp_5_word_full, sspCurrency, true);
        ten = new Denomination(10.0F, VibrationPattern.SECOND, R.string.ssp_10_word, R.string.ssp_10_word_full, sspCurrency, true);
        twenty = new Denomination(20.0F, VibrationPattern.THIRD, R.string.ssp_20_word, R.string.ssp_20_word_full, sspCurrency, false);
        fifty = new Denomination(50.0F, VibrationPattern.FOURTH, R.string.ssp_50_word, R.string.ssp_50_word_full, sspCurrency, false);
        hundred = new Denomination(100.0F, VibrationPattern.SIXTH, R.string.ssp_100_word, R.string.ssp_100_word_full, sspCurrency, false);
        // The first argument, 7, is one more than the highest code, 6, in denominationsByCode.
        classifierConfig = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, ten), TuplesKt.to(3, hundred), TuplesKt.to(4, twenty), TuplesKt.to(5, five), TuplesKt.to(6, fifty));
    }
}
