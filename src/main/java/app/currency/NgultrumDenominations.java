/*
 * Builds, once at class load, eight Denomination objects for NgultrumCurrency.instance with face
 * values 1, 5, 10, 20, 50, 100, 500 and 1000, a NeuralNetworkSetting, and a HashMap from integer
 * codes to those denominations; the getters just return these static finals. The static block
 * creates them in ascending value, handing out VibrationPattern FIRST through SEVENTH and then
 * EIGHT, and marks only 1 and 5 as low value. Reading NgultrumCurrency.instance at the start loads
 * that class first, and the map comes last so every value it reads is already set.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class NgultrumDenominations {
    public static final Denomination oneNgultrum;
    public static final Denomination fiveNgultrum;
    public static final Denomination tenNgultrum;
    public static final Denomination twentyNgultrum;
    public static final Denomination fiftyNgultrum;
    public static final Denomination hundredNgultrum;
    public static final Denomination fiveHundredNgultrum;
    public static final Denomination thousandNgultrum;
    public static final NeuralNetworkSetting config;
    /**
     * Keys run in the text order of the face values, not in numeric order: 1 is 1, 2 is 10, 3 is
     * 100, 4 is 1000, 5 is 20, 6 is 5, 7 is 50, 8 is 500.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final Denomination getOneNgultrum() {
        return oneNgultrum;
    }

    public static final Denomination getFiveNgultrum() {
        return fiveNgultrum;
    }

    public static final Denomination getTenNgultrum() {
        return tenNgultrum;
    }

    public static final Denomination getTwentyNgultrum() {
        return twentyNgultrum;
    }

    public static final Denomination getFiftyNgultrum() {
        return fiftyNgultrum;
    }

    public static final Denomination getHundredNgultrum() {
        return hundredNgultrum;
    }

    public static final Denomination getThousandNgultrum() {
        return thousandNgultrum;
    }

    public static final NeuralNetworkSetting getConfig() {
        return config;
    }

    /**
     * Returns the single shared map, not a copy, so a change made through it is seen by every
     * caller; keys outside 1 to 8 give null.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final Denomination getFiveHundredNgultrum() {
        return fiveHundredNgultrum;
    }

    static {
        // Each group of five assignments resets every local before the next constructor call, so
        // no value from the previous denomination carries into the next.
        VibrationPattern pattern = VibrationPattern.FIRST;
        int wordRes = R.string.btn_1_word;
        int fullWordRes = R.string.btn_1_word_full;
        NgultrumCurrency currency = NgultrumCurrency.instance;
        boolean lowValue = true;
        oneNgultrum = new Denomination(1.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.SECOND;
        wordRes = R.string.btn_5_word;
        fullWordRes = R.string.btn_5_word_full;
        currency = NgultrumCurrency.instance;
        lowValue = true;
        fiveNgultrum = new Denomination(5.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.THIRD;
        wordRes = R.string.btn_10_word;
        fullWordRes = R.string.btn_10_word_full;
        currency = NgultrumCurrency.instance;
        lowValue = false;
        tenNgultrum = new Denomination(10.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.FOURTH;
        wordRes = R.string.btn_20_word;
        fullWordRes = R.string.btn_20_word_full;
        currency = NgultrumCurrency.instance;
        lowValue = false;
        twentyNgultrum = new Denomination(20.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.FIFTH;
        wordRes = R.string.btn_50_word;
        fullWordRes = R.string.btn_50_word_full;
        currency = NgultrumCurrency.instance;
        lowValue = false;
        fiftyNgultrum = new Denomination(50.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.SIXTH;
        wordRes = R.string.btn_100_word;
        fullWordRes = R.string.btn_100_word_full;
        currency = NgultrumCurrency.instance;
        lowValue = false;
        hundredNgultrum = new Denomination(100.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.SEVENTH;
        wordRes = R.string.btn_500_word;
        fullWordRes = R.string.btn_500_word_full;
        currency = NgultrumCurrency.instance;
        lowValue = false;
        fiveHundredNgultrum = new Denomination(500.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        // EIGHT follows SEVENTH as the pattern for the largest value, 1000.
        pattern = VibrationPattern.EIGHT;
        wordRes = R.string.btn_1000_word;
        fullWordRes = R.string.btn_1000_word_full;
        currency = NgultrumCurrency.instance;
        lowValue = false;
        thousandNgultrum = new Denomination(1000.0F, pattern, wordRes, fullWordRes, currency, lowValue);

        // Fixed settings; only the first argument, 10, differs from the other denominations
        // classes here.
        config = new NeuralNetworkSetting(10, 224, 0.0F, 0, 0, 28);
        // The eight keys are distinct, so hashMapOf keeps all eight pairs; a repeated key would
        // keep only its last pair.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(1, oneNgultrum), TuplesKt.to(2, tenNgultrum), TuplesKt.to(3, hundredNgultrum), TuplesKt.to(4, thousandNgultrum), TuplesKt.to(5, twentyNgultrum), TuplesKt.to(6, fiveNgultrum), TuplesKt.to(7, fiftyNgultrum), TuplesKt.to(8, fiveHundredNgultrum));
    }
}
