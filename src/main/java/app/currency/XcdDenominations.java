/*
 * Defines the Eastern Caribbean dollar notes as shared Denomination constants tied to
 * EasternCaribbeanDollar.INSTANCE, plus a classifier setting and a table from integer codes to the
 * notes. Vibration patterns rise with value from FIRST for 5 to FIFTH for 100, and only xcd5 and
 * xcd10 pass true last. The table is filled from the note fields at class initialization, so it
 * must stay below them.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class XcdDenominations {
    public static final Denomination xcd5 = new Denomination(
            5.0f,
            VibrationPattern.FIRST,
            R.string.xcd_5_word,
            R.string.xcd_5_word_full,
            EasternCaribbeanDollar.INSTANCE,
            true
    );
    public static final Denomination xcd10 = new Denomination(
            10.0f,
            VibrationPattern.SECOND,
            R.string.xcd_10_word,
            R.string.xcd_10_word_full,
            EasternCaribbeanDollar.INSTANCE,
            true
    );
    public static final Denomination xcd20 = new Denomination(
            20.0f,
            VibrationPattern.THIRD,
            R.string.xcd_20_word,
            R.string.xcd_20_word_full,
            EasternCaribbeanDollar.INSTANCE,
            false
    );
    public static final Denomination xcd50 = new Denomination(
            50.0f,
            VibrationPattern.FOURTH,
            R.string.xcd_50_word,
            R.string.xcd_50_word_full,
            EasternCaribbeanDollar.INSTANCE,
            false
    );
    public static final Denomination xcd100 = new Denomination(
            100.0f,
            VibrationPattern.FIFTH,
            R.string.xcd_100_word,
            R.string.xcd_100_word_full,
            EasternCaribbeanDollar.INSTANCE,
            false
    );
    /**
     * The 7 is the table's largest key, 6, plus one.
     */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
    /**
     * Keys 2 to 6 follow the text order of the values (10, 100, 20, 5, 50), so xcd5 is code 5. Any
     * other code returns null from get.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(2, xcd10),
            TuplesKt.to(3, xcd100),
            TuplesKt.to(4, xcd20),
            TuplesKt.to(5, xcd5),
            TuplesKt.to(6, xcd50)
    );

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    /**
     * Returns the live table, not a copy.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final Denomination getXcd10() {
        return xcd10;
    }

    public static final Denomination getXcd100() {
        return xcd100;
    }

    public static final Denomination getXcd20() {
        return xcd20;
    }

    public static final Denomination getXcd5() {
        return xcd5;
    }

    public static final Denomination getXcd50() {
        return xcd50;
    }
}
