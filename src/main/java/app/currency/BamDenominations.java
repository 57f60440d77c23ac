/*
 * Declares the five BAM notes as shared Denomination constants, each built from a face value, a
 * vibration pattern, two string resources and BamCurrency.instance. denominationsByCode maps
 * integer codes onto these same objects, and a NeuralNetworkSetting is kept beside them. The
 * getters only return the fields. Static initializers run top to bottom, so the notes exist before
 * the map reads them, and the classifier is set last.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class BamDenominations {
    public static final NeuralNetworkSetting classifier;
    /**
     * Only bam10 and bam20 pass true as the last argument; the three larger notes pass false.
     */
    public static final Denomination bam10 = new Denomination(10.0f, VibrationPattern.FIRST, R.string.bam_10_word, R.string.bam_10_word_full, BamCurrency.instance, true);
    public static final Denomination bam20 = new Denomination(20.0f, VibrationPattern.SECOND, R.string.bam_20_word, R.string.bam_20_word_full, BamCurrency.instance, true);
    public static final Denomination bam50 = new Denomination(50.0f, VibrationPattern.THIRD, R.string.bam_50_word, R.string.bam_50_word_full, BamCurrency.instance, false);
    public static final Denomination bam100 = new Denomination(100.0f, VibrationPattern.FOURTH, R.string.bam_100_word, R.string.bam_100_word_full, BamCurrency.instance, false);
    public static final Denomination bam200 = new Denomination(200.0f, VibrationPattern.SIXTH, R.string.bam_200_word, R.string.bam_200_word_full, BamCurrency.instance, false);
    /**
     * Codes 1 to 5 follow the text order of the values (10, 100, 20, 200, 50), not their size:
     * get(2) gives bam100, and get(0) or get(6) gives null.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(1, bam10), TuplesKt.to(2, bam100), TuplesKt.to(3, bam20), TuplesKt.to(4, bam200), TuplesKt.to(5, bam50));

    static {
        // Its first argument, 7, is two more than the five mapped notes, the same relation the
        // other tables here keep.
        classifier = new NeuralNetworkSetting(7, 224, 0.0f, 0, 0, 28);
    }

    public static final Denomination getBam10() {
        return bam10;
    }

    public static final Denomination getBam20() {
        return bam20;
    }

    public static final Denomination getBam50() {
        return bam50;
    }

    public static final Denomination getBam100() {
        return bam100;
    }

    public static final Denomination getBam200() {
        return bam200;
    }

    public static final HashMap<Integer, Denomination> getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassifier() {
        return classifier;
    }
}
