package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;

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
     * The first argument equals the highest map key plus one (13 + 1 = 14).
     */
    public static final NeuralNetworkSetting classifier = new NeuralNetworkSetting(14, 224, 0.0F, 0, 0, 28);
    /**
     * Mixes GbpDenominations and ScpDenominations notes with the local ones under keys 2–5, 6–8
     * and 9–13. Each group is ordered by face value as text ("10" < "20" < "5" < "50"). Calling
     * the other classes' getters here loads those classes first.
     */
    public static final HashMap<Integer, Denomination> denominationsByCode = j.p.c0.e(
            j.k_2.a(2, GbpDenominations.getTen()),
            j.k_2.a(3, GbpDenominations.getTwenty()),
            j.k_2.a(4, GbpDenominations.getFive()),
            j.k_2.a(5, GbpDenominations.getFifty()),
            j.k_2.a(6, iep10),
            j.k_2.a(7, iep20),
            j.k_2.a(8, iep5),
            j.k_2.a(9, ScpDenominations.getTen()),
            j.k_2.a(10, ScpDenominations.getHundred()),
            j.k_2.a(11, ScpDenominations.getTwenty()),
            j.k_2.a(12, ScpDenominations.getFive()),
            j.k_2.a(13, ScpDenominations.getFifty())
    );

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
