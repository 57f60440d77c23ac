package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

/**
 * Static table of Myanmar kyat denominations, each tied to MmkCurrency.instance. Only the bulk table (DenominationTable) uses them.
 * Patterns rise with the amount; only the two smallest notes are recognized in the free version.
 */
public final class MmkDenominations {
    public static final Denomination mmk50 = new Denomination(50.0f, VibrationPattern.FIRST, R.string.mmk_50_word, R.string.mmk_50_word_full, MmkCurrency.instance, true);
    public static final Denomination mmk100 = new Denomination(100.0f, VibrationPattern.SECOND, R.string.mmk_100_word, R.string.mmk_100_word_full, MmkCurrency.instance, true);
    public static final Denomination mmk200 = new Denomination(200.0f, VibrationPattern.THIRD, R.string.mmk_200_word, R.string.mmk_200_word_full, MmkCurrency.instance, false);
    public static final Denomination mmk500 = new Denomination(500.0f, VibrationPattern.FOURTH, R.string.mmk_500_word, R.string.mmk_500_word_full, MmkCurrency.instance, false);
    public static final Denomination mmk1000 = new Denomination(1000.0f, VibrationPattern.FIFTH, R.string.mmk_1000_word, R.string.mmk_1000_word_full, MmkCurrency.instance, false);
    public static final Denomination mmk5000 = new Denomination(5000.0f, VibrationPattern.SIXTH, R.string.mmk_5000_word, R.string.mmk_5000_word_full, MmkCurrency.instance, false);
    public static final Denomination mmk10000 = new Denomination(10000.0f, VibrationPattern.SEVENTH, R.string.mmk_10000_word, R.string.mmk_10000_word_full, MmkCurrency.instance, false);

    public static final Denomination getMmk50() {
        return mmk50;
    }

    public static final Denomination getMmk100() {
        return mmk100;
    }

    public static final Denomination getMmk200() {
        return mmk200;
    }

    public static final Denomination getMmk500() {
        return mmk500;
    }

    public static final Denomination getMmk1000() {
        return mmk1000;
    }

    public static final Denomination getMmk5000() {
        return mmk5000;
    }

    public static final Denomination getMmk10000() {
        return mmk10000;
    }


}
