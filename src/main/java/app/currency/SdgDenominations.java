/*
 * Builds the eight notes of this currency once, in the static initialiser, and exposes each
 * through a getter. Each note carries a face value, a vibration pattern, two string resources, the
 * shared SdgCurrency.instance and a flag. The notes are then indexed by integer code in
 * denominationsByCode, with a NeuralNetworkSetting kept beside them. Every field is final and set
 * only during class initialisation.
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

public final class SdgDenominations {
  public static final Denomination sdg2;
  public static final Denomination sdg5;
  public static final Denomination sdg10;
  public static final Denomination sdg20;
  public static final Denomination sdg50;
  public static final Denomination sdg100;
  public static final Denomination sdg200;
  public static final Denomination sdg500;

  /**
   * Codes 2 to 9 follow the text order of the face values: 2 is 10, 3 is 100, 4 is 2, 5 is 20, 6
   * is 200, 7 is 5, 8 is 50, 9 is 500.
   */
  public static final HashMap<Integer, Denomination> denominationsByCode;
  public static final NeuralNetworkSetting classifier;

  public static final Denomination getSdg2() {
    return sdg2;
  }

  public static final Denomination getSdg5() {
    return sdg5;
  }

  public static final Denomination getSdg10() {
    return sdg10;
  }

  public static final Denomination getSdg20() {
    return sdg20;
  }

  public static final Denomination getSdg50() {
    return sdg50;
  }

  public static final Denomination getSdg100() {
    return sdg100;
  }

  public static final Denomination getSdg200() {
    return sdg200;
  }

  public static final Denomination getSdg500() {
    return sdg500;
  }

  /**
   * Returns the live map itself, so changes made through it are shared by all callers.
   */
  public static final HashMap getDenominationsByCode() {
    return denominationsByCode;
  }

  public static final NeuralNetworkSetting getClassifier() {
    return classifier;
  }

  static {
    // Patterns rise with face value, FIRST for 2 to EIGHT for 500; the 2, 5 and 10 notes pass true
    // last, all others false.
    Denomination denomination = new Denomination(2.0F, VibrationPattern.FIRST, R.string.sdg_2_word, R.string.sdg_2_word_full, SdgCurrency.instance, true);
    sdg2 = denomination;
    denomination = new Denomination(5.0F, VibrationPattern.SECOND, R.string.sdg_5_word, R.string.sdg_5_word_full, SdgCurrency.instance, true);
    sdg5 = denomination;
    denomination = new Denomination(10.0F, VibrationPattern.THIRD, R.string.sdg_10_word, R.string.sdg_10_word_full, SdgCurrency.instance, true);
    sdg10 = denomination;
    denomination = new Denomination(20.0F, VibrationPattern.FOURTH, R.string.sdg_20_word, R.string.sdg_20_word_full, SdgCurrency.instance, false);
    sdg20 = denomination;
    denomination = new Denomination(50.0F, VibrationPattern.FIFTH, R.string.sdg_50_word, R.string.sdg_50_word_full, SdgCurrency.instance, false);
    sdg50 = denomination;
    denomination = new Denomination(100.0F, VibrationPattern.SIXTH, R.string.sdg_100_word, R.string.sdg_100_word_full, SdgCurrency.instance, false);
    sdg100 = denomination;
    denomination = new Denomination(200.0F, VibrationPattern.SEVENTH, R.string.sdg_200_word, R.string.sdg_200_word_full, SdgCurrency.instance, false);
    sdg200 = denomination;
    denomination = new Denomination(500.0F, VibrationPattern.EIGHT, R.string.sdg_500_word, R.string.sdg_500_word_full, SdgCurrency.instance, false);
    sdg500 = denomination;
    // This must follow the eight assignments so that no pair reads a null field. Codes 0 and 1 are
    // absent and look up as null.
    denominationsByCode = MapsKt.hashMapOf(new Pair[]{TuplesKt.<Integer, Denomination>to(Integer.valueOf(2), sdg10), TuplesKt.<Integer, Denomination>to(Integer.valueOf(3), sdg100), TuplesKt.<Integer, Denomination>to(Integer.valueOf(4), sdg2), TuplesKt.<Integer, Denomination>to(Integer.valueOf(5), sdg20), TuplesKt.<Integer, Denomination>to(Integer.valueOf(6), sdg200), TuplesKt.<Integer, Denomination>to(Integer.valueOf(7), sdg5), TuplesKt.<Integer, Denomination>to(Integer.valueOf(8), sdg50), TuplesKt.<Integer, Denomination>to(Integer.valueOf(9), sdg500)});
    classifier = new NeuralNetworkSetting(10, 224, 0.0F, 0, 0, 28);
  }
}
