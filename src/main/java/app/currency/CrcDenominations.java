/*
 * Builds, once at class load, six Denomination objects for CrcCurrency.INSTANCE with face values
 * 1000 to 50000, one NeuralNetworkSetting, and a HashMap from integer codes to those
 * denominations; every getter just returns one of these static finals. The static block creates
 * them in ascending value, gives each the next VibrationPattern from FIRST to SIXTH, and marks
 * only 1000 and 2000 as low value. The map is filled last because it reads the fields already
 * assigned; built any earlier, it would hold nulls.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class CrcDenominations {
    public static final Denomination oneThousandColones;
    public static final Denomination twoThousandColones;
    public static final Denomination fiveThousandColones;
    public static final Denomination tenThousandColones;
    public static final Denomination twentyThousandColones;
    public static final Denomination fiftyThousandColones;
    public static final NeuralNetworkSetting config;
    /**
     * Keys 1 to 6 follow the face values compared as text, not as numbers: 1 is 1000, 2 is 10000,
     * 3 is 2000, 4 is 20000.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final Denomination getOneThousandColones() {
        return oneThousandColones;
    }

    public static final Denomination getTwoThousandColones() {
        return twoThousandColones;
    }

    public static final Denomination getFiveThousandColones() {
        return fiveThousandColones;
    }

    public static final Denomination getTenThousandColones() {
        return tenThousandColones;
    }

    public static final Denomination getTwentyThousandColones() {
        return twentyThousandColones;
    }

    public static final Denomination getFiftyThousandColones() {
        return fiftyThousandColones;
    }

    public static final NeuralNetworkSetting getConfig() {
        return config;
    }

    /**
     * Hands back the shared static map itself, not a copy; get with a key outside 1 to 6 returns
     * null.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    static {
        // The five locals are reused for every denomination and reset before each constructor
        // call, so a skipped reassignment would carry the previous value over.
        VibrationPattern pattern = VibrationPattern.FIRST;
        int wordRes = R.string.crc_1000_word;
        int fullWordRes = R.string.crc_1000_word_full;
        CrcCurrency currency = CrcCurrency.INSTANCE;
        boolean lowValue = true;
        oneThousandColones = new Denomination(1000.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.SECOND;
        wordRes = R.string.crc_2000_word;
        fullWordRes = R.string.crc_2000_word_full;
        currency = CrcCurrency.INSTANCE;
        lowValue = true;
        twoThousandColones = new Denomination(2000.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.THIRD;
        wordRes = R.string.crc_5000_word;
        fullWordRes = R.string.crc_5000_word_full;
        currency = CrcCurrency.INSTANCE;
        lowValue = false;
        fiveThousandColones = new Denomination(5000.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.FOURTH;
        wordRes = R.string.crc_10000_word;
        fullWordRes = R.string.crc_10000_word_full;
        currency = CrcCurrency.INSTANCE;
        lowValue = false;
        tenThousandColones = new Denomination(10000.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.FIFTH;
        wordRes = R.string.crc_20000_word;
        fullWordRes = R.string.crc_20000_word_full;
        currency = CrcCurrency.INSTANCE;
        lowValue = false;
        twentyThousandColones = new Denomination(20000.0F, pattern, wordRes, fullWordRes, currency, lowValue);
        pattern = VibrationPattern.SIXTH;
        wordRes = R.string.crc_50000_word;
        fullWordRes = R.string.crc_50000_word_full;
        currency = CrcCurrency.INSTANCE;
        lowValue = false;
        fiftyThousandColones = new Denomination(50000.0F, pattern, wordRes, fullWordRes, currency, lowValue);

        // Literal settings; 224, 0.0F, 0, 0 and 28 match those in EtbDenominations,
        // NgultrumDenominations and UsdDenominations, and only the first argument differs.
        config = new NeuralNetworkSetting(8, 224, 0.0F, 0, 0, 28);
        // With hashMapOf a repeated key would keep only the later pair, so each code appears once
        // here.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(1, oneThousandColones), TuplesKt.to(2, tenThousandColones), TuplesKt.to(3, twoThousandColones), TuplesKt.to(4, twentyThousandColones), TuplesKt.to(5, fiveThousandColones), TuplesKt.to(6, fiftyThousandColones));
    }
}
