/*
 * Builds seven Denomination objects for SypCurrency, a NeuralNetworkSetting and a
 * code-to-denomination map once, at class initialisation, and exposes each of them through a
 * getter that returns the static final as is. Each Denomination links a face value, a
 * VibrationPattern, a short and a full string resource, and the shared currency instance. The
 * static block fills the denomination fields first, because the map stores their current
 * references and would otherwise hold nulls.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;


import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class SypDenominations {
    public static final Denomination fifty;
    public static final Denomination hundred;
    public static final Denomination twoHundred;
    public static final Denomination fiveHundred;
    public static final Denomination thousand;
    public static final Denomination twoThousand;
    public static final Denomination fiveThousand;
    public static final NeuralNetworkSetting classifierConfig;
    /**
     * Codes run from 2 to 8 and are not sorted by face value. For example, code 5 returns the 2000
     * denomination and code 8 returns the 5000.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;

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

    public static final Denomination getFiveThousand() {
        return fiveThousand;
    }

    public static final Denomination getTwoThousand() {
        return twoThousand;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return classifierConfig;
    }

    /**
     * Returns the shared map instance rather than a copy.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    static {
        // Reading INSTANCE initialises SypCurrency if needed, so every denomination below refers
        // to one currency object.
        SypCurrency sypCurrency = SypCurrency.INSTANCE;
        // Only the 50 and 100 denominations pass true as the last argument.
        fifty = new Denomination(50.0F, VibrationPattern.FIRST, R.string.syp_50_word, R.string.syp_50_word_full, sypCurrency, true);
        hundred = new Denomination(100.0F, VibrationPattern.SECOND, R.string.syp_100_word, R.string.syp_100_word_full, sypCurrency, true);
        twoHundred = new Denomination(200.0F, VibrationPattern.THIRD, R.string.syp_200_word, R.string.syp_200_word_full, sypCurrency, false);
        fiveHundred = new Denomination(500.0F, VibrationPattern.FOURTH, R.string.syp_500_word, R.string.syp_500_word_full, sypCurrency, false);
        thousand = new Denomination(1000.0F, VibrationPattern.FIFTH, R.string.syp_1000_word, R.string.syp_1000_word_full, sypCurrency, false);
        twoThousand = new Denomination(2000.0F, VibrationPattern.SIXTH, R.string.syp_2000_word, R.string.syp_2000_word_full, sypCurrency, false);
        fiveThousand = new Denomination(5000.0F, VibrationPattern.SIXTH, R.string.syp_5000_word, R.string.syp_5000_word_full, sypCurrency, false);
        // The first argument, 9, is one more than the highest code, 8, in denominationsByCode.
        classifierConfig = new NeuralNetworkSetting(9, 224, 0.0F, 0, 0, 28);
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, hundred), TuplesKt.to(3, thousand), TuplesKt.to(4, twoHundred), TuplesKt.to(5, twoThousand), TuplesKt.to(6, fifty), TuplesKt.to(7, fiveHundred), TuplesKt.to(8, fiveThousand));
    }
}
