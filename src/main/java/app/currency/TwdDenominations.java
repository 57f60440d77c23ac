/*
 * Builds the five notes of this currency once, in the static initialiser, and exposes them through
 * getters. Each note carries a face value, a vibration pattern, two string resources,
 * TwdCurrency.INSTANCE and a flag. The notes are indexed by code in denominationsByCode, next to a
 * NeuralNetworkSetting.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class TwdDenominations {
  public static final Denomination twd100;
  public static final Denomination twd200;
  public static final Denomination twd500;
  public static final Denomination twd1000;
  public static final Denomination twd2000;

  /**
   * Codes 2 to 6 follow the text order of the face values: 2 is 100, 3 is 1000, 4 is 200, 5 is
   * 2000, 6 is 500.
   */
  public static final HashMap<Integer, Denomination> denominationsByCode;
  public static final NeuralNetworkSetting classifier;

  public static final Denomination getTwd100() {
    return twd100;
  }

  public static final Denomination getTwd200() {
    return twd200;
  }

  public static final Denomination getTwd500() {
    return twd500;
  }

  public static final Denomination getTwd1000() {
    return twd1000;
  }

  public static final Denomination getTwd2000() {
    return twd2000;
  }

  /**
   * Returns the live map, not a copy.
   */
  public static final HashMap getDenominationsByCode() {
    return denominationsByCode;
  }

  public static final NeuralNetworkSetting getClassifier() {
    return classifier;
  }

  static {
    // Patterns rise with face value, FIRST for 100 to FIFTH for 2000; only the 100 and 200 notes
    // pass true last.
    Denomination denomination = new Denomination(100.0F, VibrationPattern.FIRST, R.string.twd_100_word, R.string.twd_100_word_full, TwdCurrency.INSTANCE, true);
    twd100 = denomination;
    denomination = new Denomination(200.0F, VibrationPattern.SECOND, R.string.twd_200_word, R.string.twd_200_word_full, TwdCurrency.INSTANCE, true);
    twd200 = denomination;
    denomination = new Denomination(500.0F, VibrationPattern.THIRD, R.string.twd_500_word, R.string.twd_500_word_full, TwdCurrency.INSTANCE, false);
    twd500 = denomination;
    denomination = new Denomination(1000.0F, VibrationPattern.FOURTH, R.string.twd_1000_word, R.string.twd_1000_word_full, TwdCurrency.INSTANCE, false);
    twd1000 = denomination;
    denomination = new Denomination(2000.0F, VibrationPattern.FIFTH, R.string.twd_2000_word, R.string.twd_2000_word_full, TwdCurrency.INSTANCE, false);
    twd2000 = denomination;
    // Codes 0 and 1 are absent, so a lookup of either gets null from HashMap.get.
    denominationsByCode = MapsKt.hashMapOf(new Pair[]{TuplesKt.<Integer, Denomination>to(Integer.valueOf(2), twd100), TuplesKt.<Integer, Denomination>to(Integer.valueOf(3), twd1000), TuplesKt.<Integer, Denomination>to(Integer.valueOf(4), twd200), TuplesKt.<Integer, Denomination>to(Integer.valueOf(5), twd2000), TuplesKt.<Integer, Denomination>to(Integer.valueOf(6), twd500)});
    classifier = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
  }
}
