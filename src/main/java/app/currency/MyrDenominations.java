/*
 * Gathers the Malaysian ringgit notes, the classifier setting for them and a table from integer
 * codes to notes into one static holder. Static fields initialize top to bottom, so the notes
 * exist before the table picks them up. Every getter returns those same objects rather than
 * building new ones.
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
 * Denominations bound to MyrCurrency.instance. Vibration patterns rise with face value, from FIRST
 * for 1 to SIXTH for 100. Only myr1 passes true as the last argument.
 */
public final class MyrDenominations {
    public static final Denomination myr1 = new Denomination(
            1.0f,
            VibrationPattern.FIRST,
            R.string.myr_1_word,
            R.string.myr_1_word_full,
            MyrCurrency.instance,
            true
    );
    public static final Denomination myr5 = new Denomination(
            5.0f,
            VibrationPattern.SECOND,
            R.string.myr_5_word,
            R.string.myr_5_word_full,
            MyrCurrency.instance,
            false
    );
    public static final Denomination myr10 = new Denomination(
            10.0f,
            VibrationPattern.THIRD,
            R.string.myr_10_word,
            R.string.myr_10_word_full,
            MyrCurrency.instance,
            false
    );
    public static final Denomination myr20 = new Denomination(
            20.0f,
            VibrationPattern.FOURTH,
            R.string.myr_20_word,
            R.string.myr_20_word_full,
            MyrCurrency.instance,
            false
    );
    public static final Denomination myr50 = new Denomination(
            50.0f,
            VibrationPattern.FIFTH,
            R.string.myr_50_word,
            R.string.myr_50_word_full,
            MyrCurrency.instance,
            false
    );
    public static final Denomination myr100 = new Denomination(
            100.0f,
            VibrationPattern.SIXTH,
            R.string.myr_100_word,
            R.string.myr_100_word_full,
            MyrCurrency.instance,
            false
    );
    /**
     * The leading 8 matches the table's largest key plus one (7 + 1).
     */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(8, 224, 0.0F, 0, 0, 28);
    /**
     * Keys are assigned in text order of the face values, so 1, 10, 100, 20, 5, 50 get 2 through
     * 7. That puts myr5 at 6, even though it is the second smallest note. Codes below 2 or above 7
     * are absent, and get returns null for them.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(2, myr1),
            TuplesKt.to(3, myr10),
            TuplesKt.to(4, myr100),
            TuplesKt.to(5, myr20),
            TuplesKt.to(6, myr5),
            TuplesKt.to(7, myr50)
    );

    /**
     * No copy is made; the raw-typed map returned here is the same one the class holds.
     */
    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }

    public static final Denomination getMyr1() {
        return myr1;
    }

    public static final Denomination getMyr10() {
        return myr10;
    }

    public static final Denomination getMyr100() {
        return myr100;
    }

    public static final Denomination getMyr20() {
        return myr20;
    }

    public static final Denomination getMyr5() {
        return myr5;
    }

    public static final Denomination getMyr50() {
        return myr50;
    }
}
