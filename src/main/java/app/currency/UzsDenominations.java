/*
 * Defines the eleven UZS notes, from 100 to 200000, as shared Denomination objects, along with a
 * neural network setting and a key-to-note map. The static block creates each note once in
 * ascending order, then the setting, then the map. Each getter returns one of those fields, so the
 * first getter call runs the whole block.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class UzsDenominations {

    /**
     * One field per note, assigned once in the static block and read through the matching getter.
     */
    public static final Denomination uzs100;
    public static final Denomination uzs200;
    public static final Denomination uzs500;
    public static final Denomination uzs1000;
    public static final Denomination uzs2000;
    public static final Denomination uzs5000;
    public static final Denomination uzs10000;
    public static final Denomination uzs20000;
    public static final Denomination uzs50000;
    public static final Denomination uzs100000;
    public static final Denomination uzs200000;
    public static final NeuralNetworkSetting classificationConfig;
    public static final HashMap<Integer, Denomination> denominationsByKey;

    public static final Denomination getUzs100() {
        return uzs100;
    }

    public static final Denomination getUzs200() {
        return uzs200;
    }

    public static final Denomination getUzs500() {
        return uzs500;
    }

    public static final Denomination getUzs1000() {
        return uzs1000;
    }

    public static final Denomination getUzs2000() {
        return uzs2000;
    }

    public static final Denomination getUzs5000() {
        return uzs5000;
    }

    public static final Denomination getUzs10000() {
        return uzs10000;
    }

    public static final Denomination getUzs20000() {
        return uzs20000;
    }

    public static final Denomination getUzs50000() {
        return uzs50000;
    }

    public static final Denomination getUzs100000() {
        return uzs100000;
    }

    public static final Denomination getUzs200000() {
        return uzs200000;
    }

    public static final NeuralNetworkSetting getClassificationConfig() {
        return classificationConfig;
    }

    /**
     * Returns the map as a raw type, so callers see a HashMap without its Integer and Denomination
     * types and must cast what they read.
     */
    public static final HashMap getDenominationsByKey() {
        return denominationsByKey;
    }

    static {
        // Each note takes its value as a float, the next vibration pattern in order from FIRST to
        // ELEVENTH, its two string resources and the shared UzsCurrency; the last argument is true
        // only for 100 and 200.
        Denomination denomination = new Denomination(100.0F, VibrationPattern.FIRST, R.string.uzs_100_word, R.string.uzs_100_word_full, UzsCurrency.INSTANCE, true);
        uzs100 = denomination;
        denomination = new Denomination(200.0F, VibrationPattern.SECOND, R.string.uzs_200_word, R.string.uzs_200_word_full, UzsCurrency.INSTANCE, true);
        uzs200 = denomination;
        denomination = new Denomination(500.0F, VibrationPattern.THIRD, R.string.uzs_500_word, R.string.uzs_500_word_full, UzsCurrency.INSTANCE, false);
        uzs500 = denomination;
        denomination = new Denomination(1000.0F, VibrationPattern.FOURTH, R.string.uzs_1000_word, R.string.uzs_1000_word_full, UzsCurrency.INSTANCE, false);
        uzs1000 = denomination;
        denomination = new Denomination(2000.0F, VibrationPattern.FIFTH, R.string.uzs_2000_word, R.string.uzs_2000_word_full, UzsCurrency.INSTANCE, false);
        uzs2000 = denomination;
        denomination = new Denomination(5000.0F, VibrationPattern.SIXTH, R.string.uzs_5000_word, R.string.uzs_5000_word_full, UzsCurrency.INSTANCE, false);
        uzs5000 = denomination;
        denomination = new Denomination(10000.0F, VibrationPattern.SEVENTH, R.string.uzs_10000_word, R.string.uzs_10000_word_full, UzsCurrency.INSTANCE, false);
        uzs10000 = denomination;
        denomination = new Denomination(20000.0F, VibrationPattern.EIGHT, R.string.uzs_20000_word, R.string.uzs_20000_word_full, UzsCurrency.INSTANCE, false);
        uzs20000 = denomination;
        denomination = new Denomination(50000.0F, VibrationPattern.NINTH, R.string.uzs_50000_word, R.string.uzs_50000_word_full, UzsCurrency.INSTANCE, false);
        uzs50000 = denomination;
        denomination = new Denomination(100000.0F, VibrationPattern.TENTH, R.string.uzs_100000_word, R.string.uzs_100000_word_full, UzsCurrency.INSTANCE, false);
        uzs100000 = denomination;
        denomination = new Denomination(200000.0F, VibrationPattern.ELEVENTH, R.string.uzs_200000_word, R.string.uzs_200000_word_full, UzsCurrency.INSTANCE, false);
        uzs200000 = denomination;
        // The setting's literals match the other denomination classes except the first, which is
        // 13 here.
        classificationConfig = new NeuralNetworkSetting(13, 224, 0.0F, 0, 0, 28);
        // Built last because it reads all eleven notes. Keys 2 to 12 follow the text sort of the
        // values: 100, 1000, 10000 and 100000 take keys 2 to 5, then 200 through 200000 take 6 to
        // 9, and 500 through 50000 take 10 to 12.
        denominationsByKey = MapsKt.hashMapOf(TuplesKt.to(2 , uzs100), TuplesKt.to( 3,uzs1000), TuplesKt.to( 4,uzs10000), TuplesKt.to( 5, uzs100000), TuplesKt.to( 6,uzs200) , TuplesKt.to( 7, uzs2000) , TuplesKt.to( 8, uzs20000) , TuplesKt.to( 9, uzs200000) , TuplesKt.to( 10, uzs500) , TuplesKt.to( 11, uzs5000) , TuplesKt.to( 12, uzs50000));
    }
}
