/*
 * Builds, once at class load, seven Denomination objects for UsDollarCurrency.INSTANCE with face
 * values 1, 2, 5, 10, 20, 50 and 100, a NeuralNetworkSetting, and a HashMap from integer codes to
 * those denominations, each returned unchanged by a getter. The static block creates them in
 * ascending value with patterns FIRST to SEVENTH and marks 1, 2 and 5 as low value. The map is
 * filled after all the fields, so none of its values is null.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class UsdDenominations {
    public static final Denomination oneDollar;
    public static final Denomination twoDollars;
    public static final Denomination fiveDollars;
    public static final Denomination tenDollars;
    public static final Denomination twentyDollars;
    public static final Denomination fiftyDollars;
    public static final Denomination hundredDollars;
    public static final NeuralNetworkSetting config;
    /**
     * Keys start at 2, not 1, and run from 2 to 8 in the text order of the face values: 2 is 1, 3
     * is 10, 4 is 100, 5 is 2, 6 is 20.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final Denomination getOneDollar() {
        return oneDollar;
    }

    public static final Denomination getTwoDollars() {
        return twoDollars;
    }

    public static final Denomination getFiveDollars() {
        return fiveDollars;
    }

    public static final Denomination getTenDollars() {
        return tenDollars;
    }

    public static final Denomination getTwentyDollars() {
        return twentyDollars;
    }

    public static final Denomination getFiftyDollars() {
        return fiftyDollars;
    }

    public static final Denomination getHundredDollars() {
        return hundredDollars;
    }

    public static final NeuralNetworkSetting getConfig() {
        return config;
    }

    /**
     * Returns the shared map itself; get(1), or any key outside 2 to 8, returns null.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    static {
        // The locals are reassigned before every constructor call, so each denomination gets its
        // own pattern, word ids and low-value flag.
        VibrationPattern pattern = VibrationPattern.FIRST;
        int wordRes = R.string.usd_1_word;
        int fullWordRes = R.string.usd_1_word_full;
        // Reading UsDollarCurrency.INSTANCE here loads that class, if it is not loaded yet, before
        // the first Denomination is built.
        UsDollarCurrency currency = UsDollarCurrency.INSTANCE;
        boolean lowValue = true;
        oneDollar = new Denomination(1.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.SECOND;
        wordRes = R.string.usd_2_word;
        fullWordRes = R.string.usd_2_word_full;
        currency = UsDollarCurrency.INSTANCE;
        lowValue = true;
        twoDollars = new Denomination(2.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.THIRD;
        wordRes = R.string.usd_5_word;
        fullWordRes = R.string.usd_5_word_full;
        currency = UsDollarCurrency.INSTANCE;
        // Three values here, 1, 2 and 5, are low value, while 10 and above are not.
        lowValue = true;
        fiveDollars = new Denomination(5.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.FOURTH;
        wordRes = R.string.usd_10_word;
        fullWordRes = R.string.usd_10_word_full;
        currency = UsDollarCurrency.INSTANCE;
        lowValue = false;
        tenDollars = new Denomination(10.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.FIFTH;
        wordRes = R.string.usd_20_word;
        fullWordRes = R.string.usd_20_word_full;
        currency = UsDollarCurrency.INSTANCE;
        lowValue = false;
        twentyDollars = new Denomination(20.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.SIXTH;
        wordRes = R.string.usd_50_word;
        fullWordRes = R.string.usd_50_word_full;
        currency = UsDollarCurrency.INSTANCE;
        lowValue = false;
        fiftyDollars = new Denomination(50.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.SEVENTH;
        wordRes = R.string.usd_100_word;
        fullWordRes = R.string.usd_100_word_full;
        currency = UsDollarCurrency.INSTANCE;
        lowValue = false;
        hundredDollars = new Denomination(100.0F, pattern, wordRes, fullWordRes, currency, lowValue);

        // Fixed settings; only the first argument, 9, differs from the other denominations classes
        // here.
        config = new NeuralNetworkSetting(9, 224, 0.0F, 0, 0, 28);
        // All seven keys differ, so hashMapOf keeps every pair.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, oneDollar), TuplesKt.to(3, tenDollars), TuplesKt.to(4, hundredDollars), TuplesKt.to(5, twoDollars), TuplesKt.to(6, twentyDollars), TuplesKt.to(7, fiveDollars), TuplesKt.to(8, fiftyDollars));
    }
}
