/*
 * Builds five SCP note descriptors once, in the static initializer, plus a classifier setting and
 * a code map that mixes these notes with notes from GbpDenominations. Each note carries its value,
 * a vibration pattern rising from FIRST for 5 to FIFTH for 100, short and full word resources, the
 * ScpCurrency instance and a flag.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.HashMap;

public final class ScpDenominations {
    public static final Denomination five;
    public static final Denomination ten;
    public static final Denomination twenty;
    public static final Denomination fifty;
    public static final Denomination hundred;
    public static final NeuralNetworkSetting classifier;
    public static final HashMap<Integer, Denomination> denominationsByCode;

    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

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

    public static final Denomination getHundred() {
        return hundred;
    }

    static {
        VibrationPattern vibrationPattern = VibrationPattern.FIRST;
        int wordRes = R.string.scp_5_word;
        int fullWordRes = R.string.scp_5_word_full;
        ScpCurrency scpCurrency = ScpCurrency.INSTANCE;
        // The flag is true only for 5; every higher note passes false.
        five = new Denomination(5.0f, vibrationPattern, wordRes, fullWordRes, scpCurrency, true);
        VibrationPattern secondPattern = VibrationPattern.SECOND;
        ten = new Denomination(10.0f, secondPattern, R.string.scp_10_word, R.string.scp_10_word_full, scpCurrency, false);
        twenty = new Denomination(20.0f, VibrationPattern.THIRD, R.string.scp_20_word, R.string.scp_20_word_full, scpCurrency, false);
        fifty = new Denomination(50.0f, VibrationPattern.FOURTH, R.string.scp_50_word, R.string.scp_50_word_full, scpCurrency, false);
        hundred = new Denomination(100.0f, VibrationPattern.FIFTH, R.string.scp_100_word, R.string.scp_100_word_full, scpCurrency, false);
        // The first argument here is 11, unlike the 7 or 8 used in the other denomination files
        // shown.
        classifier = new NeuralNetworkSetting(11, 224, 0.0f, 0, 0, 28);
        // Nine codes map to notes. Codes 2 to 5 map to GbpDenominations' ten, twenty, five and
        // fifty, and codes 6 to 10 map to this file's notes. So a lookup can return a note whose
        // currency is not ScpCurrency, and running this line first initializes GbpDenominations.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, GbpDenominations.ten), TuplesKt.to(3, GbpDenominations.twenty), TuplesKt.to(4, GbpDenominations.five), TuplesKt.to(5, GbpDenominations.fifty), TuplesKt.to(6, ten), TuplesKt.to(7, hundred), TuplesKt.to(8, twenty), TuplesKt.to(9, five), TuplesKt.to(10, fifty));
    }
}
