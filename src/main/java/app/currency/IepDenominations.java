/*
 * Declares three Irish pound notes and a classifier setting whose code table mixes them with notes
 * from GbpDenominations and ScpDenominations. Building the table calls getters on those two
 * classes during this class's static initialization, so they are loaded first.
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
 * Local notes bound to IrishPoundCurrency.instance. Vibration patterns rise with face value, from
 * FIRST for 5.
 */
public final class IepDenominations {
    public static final Denomination iep5 = new Denomination(
            5.0f,
            VibrationPattern.FIRST,
            R.string.iep_5_word,
            R.string.iep_5_word_full,
            IrishPoundCurrency.instance,
            true
    );
    public static final Denomination iep10 = new Denomination(
            10.0f,
            VibrationPattern.SECOND,
            R.string.iep_10_word,
            R.string.iep_10_word_full,
            IrishPoundCurrency.instance,
            true
    );
    public static final Denomination iep20 = new Denomination(
            20.0f,
            VibrationPattern.THIRD,
            R.string.iep_20_word,
            R.string.iep_20_word_full,
            IrishPoundCurrency.instance,
            false
    );
    /**
     * The first argument, 14, is one more than the largest table key, 13.
     */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(14, 224, 0.0F, 0, 0, 28);
    /**
     * Only codes 6 to 8 map to this class's own notes (10, 20, 5, in text order of value). Codes 2
     * to 5 resolve to GbpDenominations entries and 9 to 13 to ScpDenominations entries, so a
     * looked-up Denomination may belong to another currency. Missing codes such as 0, 1 or 14 give
     * null.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(2, GbpDenominations.getTen()),
            TuplesKt.to(3, GbpDenominations.getTwenty()),
            TuplesKt.to(4, GbpDenominations.getFive()),
            TuplesKt.to(5, GbpDenominations.getFifty()),
            TuplesKt.to(6, iep10),
            TuplesKt.to(7, iep20),
            TuplesKt.to(8, iep5),
            TuplesKt.to(9, ScpDenominations.getTen()),
            TuplesKt.to(10, ScpDenominations.getHundred()),
            TuplesKt.to(11, ScpDenominations.getTwenty()),
            TuplesKt.to(12, ScpDenominations.getFive()),
            TuplesKt.to(13, ScpDenominations.getFifty())
    );

    /**
     * Returns the same mutable map instance that every caller shares.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static final Denomination getIep10() {
        return iep10;
    }

    public static final Denomination getIep20() {
        return iep20;
    }

    public static final Denomination getIep5() {
        return iep5;
    }
}
