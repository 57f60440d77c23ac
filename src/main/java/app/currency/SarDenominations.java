/*
 * Collects the Saudi riyal notes, one classifier setting and a code-to-note table as static
 * members. The table reads the eight note fields during class initialization, which is why it is
 * declared after them. Each getter returns a stored shared object, never a new one, so identity
 * comparisons between notes from different callers hold.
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
 * Eight denominations bound to SarCurrency.instance. Vibration patterns rise with face value, from
 * FIRST for 1 up to EIGHT for 500. The last argument is true for 1, 5 and 10 only.
 */
public final class SarDenominations {
    public static final Denomination sar1 = new Denomination(
            1.0f,
            VibrationPattern.FIRST,
            R.string.sar_1_word,
            R.string.sar_1_word_full,
            SarCurrency.instance,
            true
    );
    public static final Denomination sar5 = new Denomination(
            5.0f,
            VibrationPattern.SECOND,
            R.string.sar_5_word,
            R.string.sar_5_word_full,
            SarCurrency.instance,
            true
    );
    public static final Denomination sar10 = new Denomination(
            10.0f,
            VibrationPattern.THIRD,
            R.string.sar_10_word,
            R.string.sar_10_word_full,
            SarCurrency.instance,
            true
    );
    public static final Denomination sar20 = new Denomination(
            20.0f,
            VibrationPattern.FOURTH,
            R.string.sar_20_word,
            R.string.sar_20_word_full,
            SarCurrency.instance,
            false
    );
    public static final Denomination sar50 = new Denomination(
            50.0f,
            VibrationPattern.FIFTH,
            R.string.sar_50_word,
            R.string.sar_50_word_full,
            SarCurrency.instance,
            false
    );
    public static final Denomination sar100 = new Denomination(
            100.0f,
            VibrationPattern.SIXTH,
            R.string.sar_100_word,
            R.string.sar_100_word_full,
            SarCurrency.instance,
            false
    );
    public static final Denomination sar200 = new Denomination(
            200.0f,
            VibrationPattern.SEVENTH,
            R.string.sar_200_word,
            R.string.sar_200_word_full,
            SarCurrency.instance,
            false
    );
    public static final Denomination sar500 = new Denomination(
            500.0f,
            VibrationPattern.EIGHT,
            R.string.sar_500_word,
            R.string.sar_500_word_full,
            SarCurrency.instance,
            false
    );
    /**
     * The first argument, 10, is the largest table key, 9, plus one.
     */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(10, 224, 0.0F, 0, 0, 28);
    /**
     * Eight entries with keys 2 to 9, given in text order of face value: 1, 10, 100, 20, 200, 5,
     * 50, 500. So sar5 is code 7 and sar500 code 9, and a lookup with 0, 1 or 10 finds nothing and
     * get returns null. Reordering these pairs changes which note each code names.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(2, sar1),
            TuplesKt.to(3, sar10),
            TuplesKt.to(4, sar100),
            TuplesKt.to(5, sar20),
            TuplesKt.to(6, sar200),
            TuplesKt.to(7, sar5),
            TuplesKt.to(8, sar50),
            TuplesKt.to(9, sar500)
    );

    /**
     * Returns the class's own mutable map under a raw type; writes through it affect all users.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static final Denomination getSar1() {
        return sar1;
    }

    public static final Denomination getSar10() {
        return sar10;
    }

    public static final Denomination getSar100() {
        return sar100;
    }

    public static final Denomination getSar20() {
        return sar20;
    }

    public static final Denomination getSar200() {
        return sar200;
    }

    public static final Denomination getSar5() {
        return sar5;
    }

    public static final Denomination getSar50() {
        return sar50;
    }

    public static final Denomination getSar500() {
        return sar500;
    }
}
