/*
 * Builds the eight notes of this currency once, in the static initialiser, and exposes each
 * through a getter. Each note carries a face value, a vibration pattern, two string resources, the
 * shared RussianRubleCurrency.instance and a flag. The notes are then indexed by integer code in
 * denominationsByCode, and a NeuralNetworkSetting is stored beside them. All fields are final and
 * are set only while the class first initialises, in the order written.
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

public final class RubDenominations {
  public static final Denomination rub10;
  public static final Denomination rub50;
  public static final Denomination rub100;
  public static final Denomination rub200;
  public static final Denomination rub500;
  public static final Denomination rub1000;
  public static final Denomination rub2000;
  public static final Denomination rub5000;

  /**
   * Codes 2 to 9 follow the text order of the face values: 2 is 10, 3 is 100, 4 is 1000, 5 is 200,
   * 6 is 2000, 7 is 50, 8 is 500, 9 is 5000.
   */
  public static final HashMap<Integer, Denomination> denominationsByCode;
  public static final NeuralNetworkSetting classifier;

  public static final Denomination getRub10() {
    return rub10;
  }

  public static final Denomination getRub50() {
    return rub50;
  }

  public static final Denomination getRub100() {
    return rub100;
  }

  public static final Denomination getRub200() {
    return rub200;
  }

  public static final Denomination getRub500() {
    return rub500;
  }

  public static final Denomination getRub1000() {
    return rub1000;
  }

  public static final Denomination getRub2000() {
    return rub2000;
  }

  public static final Denomination getRub5000() {
    return rub5000;
  }

  /**
   * Returns the live map rather than a copy, so an entry put into it by one caller is seen by
   * every later caller.
   */
  public static final HashMap getDenominationsByCode() {
    return denominationsByCode;
  }

  public static final NeuralNetworkSetting getClassifier() {
    return classifier;
  }

  static {
    // Reading RussianRubleCurrency.instance makes that class initialise before this note is built.
    // Only rub10 and rub50 pass true as the last argument.
    Denomination denomination = new Denomination(10.0F, VibrationPattern.FIRST, R.string.rub_10_word, R.string.rub_10_word_full, RussianRubleCurrency.instance, true);
    rub10 = denomination;
    denomination = new Denomination(50.0F, VibrationPattern.SECOND, R.string.rub_50_word, R.string.rub_50_word_full, RussianRubleCurrency.instance, true);
    rub50 = denomination;
    // Patterns rise one step per note with face value, from FIRST for 10 to EIGHT for 5000.
    denomination = new Denomination(100.0F, VibrationPattern.THIRD, R.string.rub_100_word, R.string.rub_100_word_full, RussianRubleCurrency.instance, false);
    rub100 = denomination;
    denomination = new Denomination(200.0F, VibrationPattern.FOURTH, R.string.rub_200_word, R.string.rub_200_word_full, RussianRubleCurrency.instance, false);
    rub200 = denomination;
    denomination = new Denomination(500.0F, VibrationPattern.FIFTH, R.string.rub_500_word, R.string.rub_500_word_full, RussianRubleCurrency.instance, false);
    rub500 = denomination;
    denomination = new Denomination(1000.0F, VibrationPattern.SIXTH, R.string.rub_1000_word, R.string.rub_1000_word_full, RussianRubleCurrency.instance, false);
    rub1000 = denomination;
    denomination = new Denomination(2000.0F, VibrationPattern.SEVENTH, R.string.rub_2000_word, R.string.rub_2000_word_full, RussianRubleCurrency.instance, false);
    rub2000 = denomination;
    denomination = new Denomination(5000.0F, VibrationPattern.EIGHT, R.string.rub_5000_word, R.string.rub_5000_word_full, RussianRubleCurrency.instance, false);
    rub5000 = denomination;
    // This line must come after all eight assignments, because each pair reads a note field that
    // would still be null earlier. Codes 0 and 1 are absent and get null from HashMap.get.
    denominationsByCode = MapsKt.hashMapOf(new Pair[]{TuplesKt.<Integer, Denomination>to(Integer.valueOf(2), rub10), TuplesKt.<Integer, Denomination>to(Integer.valueOf(3), rub100), TuplesKt.<Integer, Denomination>to(Integer.valueOf(4), rub1000), TuplesKt.<Integer, Denomination>to(Integer.valueOf(5), rub200), TuplesKt.<Integer, Denomination>to(Integer.valueOf(6), rub2000), TuplesKt.<Integer, Denomination>to(Integer.valueOf(7), rub50), TuplesKt.<Integer, Denomination>to(Integer.valueOf(8), rub500), TuplesKt.<Integer, Denomination>to(Integer.valueOf(9), rub5000)});
    classifier = new NeuralNetworkSetting(10, 224, 0.0F, 0, 0, 28);
  }
}
