/*
 * Holds the Croatian kuna notes as shared Denomination constants, with one classifier setting and
 * a table from integer codes to those constants. Each note is bound to CroatianKuna.INSTANCE, its
 * vibration pattern rising with value from FIRST for 10 to SEVENTH for 1000. Only hrk10 and hrk20
 * pass true last. The getters hand out the stored objects, so callers share one instance per note.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class HrkDenominations {
    public static final Denomination hrk10 = new Denomination(
            10.0f,
            VibrationPattern.FIRST,
            R.string.hrk_10_word,
            R.string.hrk_10_word_full,
            CroatianKuna.INSTANCE,
            true
    );
    public static final Denomination hrk20 = new Denomination(
            20.0f,
            VibrationPattern.SECOND,
            R.string.hrk_20_word,
            R.string.hrk_20_word_full,
            CroatianKuna.INSTANCE,
            true
    );
    public static final Denomination hrk50 = new Denomination(
            50.0f,
            VibrationPattern.THIRD,
            R.string.hrk_50_word,
            R.string.hrk_50_word_full,
            CroatianKuna.INSTANCE,
            false
    );
    public static final Denomination hrk100 = new Denomination(
            100.0f,
            VibrationPattern.FOURTH,
            R.string.hrk_100_word,
            R.string.hrk_100_word_full,
            CroatianKuna.INSTANCE,
            false
    );
    public static final Denomination hrk200 = new Denomination(
            200.0f,
            VibrationPattern.FIFTH,
            R.string.hrk_200_word,
            R.string.hrk_200_word_full,
            CroatianKuna.INSTANCE,
            false
    );
    public static final Denomination hrk500 = new Denomination(
            500.0f,
            VibrationPattern.SIXTH,
            R.string.hrk_500_word,
            R.string.hrk_500_word_full,
            CroatianKuna.INSTANCE,
            false
    );
    public static final Denomination hrk1000 = new Denomination(
            1000.0f,
            VibrationPattern.SEVENTH,
            R.string.hrk_1000_word,
            R.string.hrk_1000_word_full,
            CroatianKuna.INSTANCE,
            false
    );
    /**
     * The first argument is one more than the largest key in denominationsByCode below (8 + 1 =
     * 9).
     */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(9, 224, 0.0F, 0, 0, 28);
    /**
     * Codes start at 2 and follow the text order of the face values (10, 100, 1000, 20, 200, 50,
     * 500), not their numeric order, so hrk20 is code 5. A code with no entry, such as 0 or 9,
     * makes get return null. This map must stay below the fields it reads, since static fields
     * initialize in textual order and an earlier position would store nulls.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(2, hrk10),
            TuplesKt.to(3, hrk100),
            TuplesKt.to(4, hrk1000),
            TuplesKt.to(5, hrk20),
            TuplesKt.to(6, hrk200),
            TuplesKt.to(7, hrk50),
            TuplesKt.to(8, hrk500)
    );

    /**
     * Returns the shared map itself under a raw type, so any change a caller makes is seen by
     * every other user of the table.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static final Denomination getHrk10() {
        return hrk10;
    }

    public static final Denomination getHrk100() {
        return hrk100;
    }

    public static final Denomination getHrk1000() {
        return hrk1000;
    }

    public static final Denomination getHrk20() {
        return hrk20;
    }

    public static final Denomination getHrk200() {
        return hrk200;
    }

    public static final Denomination getHrk50() {
        return hrk50;
    }

    public static final Denomination getHrk500() {
        return hrk500;
    }
}
