/*
 * Seven notes of one currency (10 to 5000) are built once as shared Denomination objects at class
 * load, together with classification settings and a map from integer code to note. Fields are not
 * declared in value order, but each note's vibration pattern still rises with its value. The map
 * and the getters return the same instances.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class PkrDenominations {

    /**
     * The settings here differ from the five-note tables only in their first argument, 9 instead
     * of 7. The PRB table uses the same settings.
     */
    public static final NeuralNetworkSetting classificationConfig = new NeuralNetworkSetting(9, 224, 0.0f, 0, 0, 28);    public static final Denomination denomination1000 = new Denomination(1000.0f, VibrationPattern.SIXTH, R.string.pkr_1000_word, R.string.pkr_1000_word_full, PkrCurrency.INSTANCE, false);
    /**
     * Patterns run FIRST to SEVENTH by value (10, 20, 50, 100, 500, 1000, 5000), whatever the
     * declaration order, and the last flag is true only for 10 and 20.
     */
    public static final Denomination denomination10 = new Denomination(10.0f, VibrationPattern.FIRST, R.string.pkr_10_word, R.string.pkr_10_word_full, PkrCurrency.INSTANCE, true);    public static final Denomination denomination100 = new Denomination(100.0f, VibrationPattern.FOURTH, R.string.pkr_100_word, R.string.pkr_100_word_full, PkrCurrency.INSTANCE, false);
    public static final Denomination denomination500 = new Denomination(500.0f, VibrationPattern.FIFTH, R.string.pkr_500_word, R.string.pkr_500_word_full, PkrCurrency.INSTANCE, false);
    public static final Denomination denomination5000 = new Denomination(5000.0f, VibrationPattern.SEVENTH, R.string.pkr_5000_word, R.string.pkr_5000_word_full, PkrCurrency.INSTANCE, false);
    public static final Denomination denomination20 = new Denomination(20.0f, VibrationPattern.SECOND, R.string.pkr_20_word, R.string.pkr_20_word_full, PkrCurrency.INSTANCE, true);
    public static final Denomination denomination50 = new Denomination(50.0f, VibrationPattern.THIRD, R.string.pkr_50_word, R.string.pkr_50_word_full, PkrCurrency.INSTANCE, false);

    /**
     * Codes 2 to 8 follow the text order of the values ("10", "100", "1000", "20", "50", "500",
     * "5000"). For example, code 4 gives 1000 and code 5 gives 20. Entries are written out of
     * order, but a HashMap keeps no insertion order, so only the key matters.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = MapsKt.hashMapOf(
            TuplesKt.to(6, denomination50),
            TuplesKt.to(8, denomination5000),
            TuplesKt.to(5, denomination20),
            TuplesKt.to(7, denomination500),
            TuplesKt.to(2, denomination10),
            TuplesKt.to(3, denomination100),
            TuplesKt.to(4, denomination1000)
    );        public static final Denomination getDenomination50() {
        return denomination50;
    }

    public static final Denomination getDenomination1000() {
        return denomination1000;
    }

    public static final Denomination getDenomination20() {
        return denomination20;
    }

    public static final Denomination getDenomination10() {
        return denomination10;
    }    public static final HashMap getDenominationsByCode() {
        return denominationsByCode;
    }

    public static final NeuralNetworkSetting getClassificationConfig() {
        return classificationConfig;
    }    public static final Denomination getDenomination500() {
        return denomination500;
    }

    public static final Denomination getDenomination5000() {
        return denomination5000;
    }    public static final Denomination getDenomination100() {
        return denomination100;
    }


}
