/*
 * Declares nine Serbian dinar notes, one NeuralNetworkSetting and a map from integer code to note,
 * all as static members. Static initializers run in text order, so the notes already exist when
 * the static block stores them in the map. Moving the block above them would store nulls. The
 * static getters return these same shared objects each time, and callers reach a note either by
 * name or by its code through the map.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Serbian dinar notes, all tied to RsdCurrency.instance. Vibration patterns rise with face value,
 * from FIRST for 10 up to NINTH for 5000. Adding a note in the middle shifts the pattern of every
 * note above it.
 */
public final class SerbianDinarDenominations {
    /**
     * Only 10 and 20 pass true as the final flag; every other dinar note passes false.
     */
    public static final Denomination ten = new Denomination(
            10.0f,
            VibrationPattern.FIRST,
            R.string.rsd_10_word,
            R.string.rsd_10_word_full,
            RsdCurrency.instance,
            true
    );
    public static final Denomination twenty = new Denomination(
            20.0f,
            VibrationPattern.SECOND,
            R.string.rsd_20_word,
            R.string.rsd_20_word_full,
            RsdCurrency.instance,
            true
    );
    public static final Denomination fifty = new Denomination(
            50.0f,
            VibrationPattern.THIRD,
            R.string.rsd_50_word,
            R.string.rsd_50_word_full,
            RsdCurrency.instance,
            false
    );
    public static final Denomination hundred = new Denomination(
            100.0f,
            VibrationPattern.FOURTH,
            R.string.rsd_100_word,
            R.string.rsd_100_word_full,
            RsdCurrency.instance,
            false
    );
    public static final Denomination twoHundred = new Denomination(
            200.0f,
            VibrationPattern.FIFTH,
            R.string.rsd_200_word,
            R.string.rsd_200_word_full,
            RsdCurrency.instance,
            false
    );
    public static final Denomination fiveHundred = new Denomination(
            500.0f,
            VibrationPattern.SIXTH,
            R.string.rsd_500_word,
            R.string.rsd_500_word_full,
            RsdCurrency.instance,
            false
    );
    public static final Denomination thousand = new Denomination(
            1000.0f,
            VibrationPattern.SEVENTH,
            R.string.rsd_1000_word,
            R.string.rsd_1000_word_full,
            RsdCurrency.instance,
            false
    );
    public static final Denomination twoThousand = new Denomination(
            2000.0f,
            VibrationPattern.EIGHT,
            R.string.rsd_2000_word,
            R.string.rsd_2000_word_full,
            RsdCurrency.instance,
            false
    );
    /**
     * This is the highest note; its value of 5000 sits at code 10 in the map.
     */
    public static final Denomination fiveThousand = new Denomination(
            5000.0f,
            VibrationPattern.NINTH,
            R.string.rsd_5000_word,
            R.string.rsd_5000_word_full,
            RsdCurrency.instance,
            false
    );

    public static final NeuralNetworkSetting classifierConfig;

    public static final HashMap<Integer, Denomination> denominationsByCode;

    static {
        // The leading argument, 11, is the largest among the tables beside it; the other five
        // arguments match theirs.
        classifierConfig = new NeuralNetworkSetting(11, 224, 0.0f, 0, 0, 28);
        // Codes 2 to 10 follow the text order of the values: 2 is 10, 3 is 100, 4 is 1000, 5 is
        // 20, 6 is 200, 7 is 2000, 8 is 50, 9 is 500, 10 is 5000. Codes 0 and 1 are absent and
        // look up as null. A duplicated key would keep only the later note.
        denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, ten), TuplesKt.to(3, hundred), TuplesKt.to(4, thousand),
                TuplesKt.to(5, twenty), TuplesKt.to(6, twoHundred), TuplesKt.to(7, twoThousand),
                TuplesKt.to(8, fifty), TuplesKt.to(9, fiveHundred), TuplesKt.to(10, fiveThousand));
    }

    public static final Denomination getFiveHundred() {
        return fiveHundred;
    }

    public static final Denomination getTwoHundred() {
        return twoHundred;
    }

    public static final Denomination getThousand() {
        return thousand;
    }

    public static final Denomination getTwenty() {
        return twenty;
    }

    public static final Denomination getFiveThousand() {
        return fiveThousand;
    }

    public static final Denomination getTen() {
        return ten;
    }

    /**
     * Returns the map field itself, the same object on every call, keyed as set up in the static
     * block.
     */
    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifierConfig() {
        return classifierConfig;
    }

    public static final Denomination getTwoThousand() {
        return twoThousand;
    }

    public static final Denomination getFifty() {
        return fifty;
    }

    public static final Denomination getHundred() {
        return hundred;
    }
}
