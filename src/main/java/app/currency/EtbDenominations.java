/*
 * Builds, once at class load, four Denomination objects for EtbCurrency.instance with face values
 * 5, 10, 50 and 100, a NeuralNetworkSetting, and a HashMap from integer codes to those
 * denominations, all kept in static finals that the getters return. Patterns go from FIRST to
 * FOURTH in ascending value, and only the 5 is marked low value. The map is built after the fields
 * so it never captures a null.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class EtbDenominations {
    public static final Denomination fiveBirr;
    public static final Denomination tenBirr;
    public static final Denomination fiftyBirr;
    public static final Denomination hundredBirr;
    public static final NeuralNetworkSetting config;
    /**
     * Keys follow the face values compared as text: 1 is 10, 2 is 100, 3 is 5, 4 is 50.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final Denomination getFiveBirr() {
        return fiveBirr;
    }

    public static final Denomination getTenBirr() {
        return tenBirr;
    }

    public static final Denomination getFiftyBirr() {
        return fiftyBirr;
    }

    public static final Denomination getHundredBirr() {
        return hundredBirr;
    }

    public static final NeuralNetworkSetting getConfig() {
        return config;
    }

    /**
     * Returns the shared map itself; any key other than 1 to 4 gets null from get.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    static {
        VibrationPattern pattern = VibrationPattern.FIRST;
        int wordRes = R.string.etb_5_word;
        int fullWordRes = R.string.etb_5_word_full;
        // Reading EtbCurrency.instance here loads EtbCurrency, if it is not loaded yet, before any
        // denomination is built.
        EtbCurrency currency = EtbCurrency.instance;
        boolean lowValue = true;
        fiveBirr = new Denomination(5.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.SECOND;
        wordRes = R.string.etb_10_word;
        fullWordRes = R.string.etb_10_word_full;
        currency = EtbCurrency.instance;
        lowValue = false;
        tenBirr = new Denomination(10.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.THIRD;
        wordRes = R.string.etb_50_word;
        fullWordRes = R.string.etb_50_word_full;
        currency = EtbCurrency.instance;
        lowValue = false;
        fiftyBirr = new Denomination(50.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.FOURTH;
        wordRes = R.string.etb_100_word;
        fullWordRes = R.string.etb_100_word_full;
        currency = EtbCurrency.instance;
        lowValue = false;
        hundredBirr = new Denomination(100.0F, pattern, wordRes, fullWordRes, currency, lowValue);

        // Fixed settings; only the first argument, 6, differs from the other denominations classes
        // here.
        config = new NeuralNetworkSetting(6, 224, 0.0F, 0, 0, 28);
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(1, tenBirr), TuplesKt.to(2, hundredBirr), TuplesKt.to(3, fiveBirr), TuplesKt.to(4, fiftyBirr));
    }
}
