/*
 * Builds the eight notes of this currency once, in the static initialiser, and exposes them
 * through plain getters. Each Denomination pairs a face value with a vibration pattern, a short
 * and a full string resource, the shared ArgentinePesoCurrency.instance and a flag. The notes are
 * then indexed by integer code in denominationsByCode, and a NeuralNetworkSetting is kept beside
 * them. All fields are final and set only while the class first initialises.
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

public final class ArsDenominations {
  public static final Denomination ars10;
  public static final Denomination ars20;
  public static final Denomination ars50;
  public static final Denomination ars100;
  public static final Denomination ars200;
  public static final Denomination ars500;
  public static final Denomination ars1000;
  public static final Denomination ars2000;

  /**
   * Maps codes 0 to 7 to notes in the text order of the face values, not their numeric order, so
   * code 1 is 100 and code 3 is 20.
   */
  public static final HashMap<Integer, Denomination> denominationsByCode;
  public static final NeuralNetworkSetting classifier;

  public static final Denomination getArs10() {
    return ars10;
  }

  public static final Denomination getArs20() {
    return ars20;
  }

  public static final Denomination getArs50() {
    return ars50;
  }

  public static final Denomination getArs100() {
    return ars100;
  }

  public static final Denomination getArs200() {
    return ars200;
  }

  public static final Denomination getArs500() {
    return ars500;
  }

  public static final Denomination getArs1000() {
    return ars1000;
  }

  public static final Denomination getArs2000() {
    return ars2000;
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
    // Patterns rise with face value, FIRST for 10 up to EIGHT for 2000; only the 10 and 20 notes
    // pass true as the last argument.
    Denomination denomination = new Denomination(10.0F, VibrationPattern.FIRST, R.string.ars_10_word, R.string.ars_10_word_full, ArgentinePesoCurrency.instance, true);
    ars10 = denomination;
    denomination = new Denomination(20.0F, VibrationPattern.SECOND, R.string.ars_20_word, R.string.ars_20_word_full, ArgentinePesoCurrency.instance, true);
    ars20 = denomination;
    denomination = new Denomination(50.0F, VibrationPattern.THIRD, R.string.ars_50_word, R.string.ars_50_word_full, ArgentinePesoCurrency.instance, false);
    ars50 = denomination;
    denomination = new Denomination(100.0F, VibrationPattern.FOURTH, R.string.ars_100_word, R.string.ars_100_word_full, ArgentinePesoCurrency.instance, false);
    ars100 = denomination;
    denomination = new Denomination(200.0F, VibrationPattern.FIFTH, R.string.ars_200_word, R.string.ars_200_word_full, ArgentinePesoCurrency.instance, false);
    ars200 = denomination;
    denomination = new Denomination(500.0F, VibrationPattern.SIXTH, R.string.ars_500_word, R.string.ars_500_word_full, ArgentinePesoCurrency.instance, false);
    ars500 = denomination;
    denomination = new Denomination(1000.0F, VibrationPattern.SEVENTH, R.string.ars_1000_word, R.string.ars_1000_word_full, ArgentinePesoCurrency.instance, false);
    ars1000 = denomination;
    denomination = new Denomination(2000.0F, VibrationPattern.EIGHT, R.string.ars_2000_word, R.string.ars_2000_word_full, ArgentinePesoCurrency.instance, false);
    ars2000 = denomination;
    // Every note appears exactly once. A code outside 0 to 7 gets null from HashMap.get, so
    // callers must handle a missing note.
    denominationsByCode = MapsKt.hashMapOf(new Pair[]{TuplesKt.<Integer, Denomination>to(Integer.valueOf(0), ars10), TuplesKt.<Integer, Denomination>to(Integer.valueOf(1), ars100), TuplesKt.<Integer, Denomination>to(Integer.valueOf(2), ars1000), TuplesKt.<Integer, Denomination>to(Integer.valueOf(3), ars20), TuplesKt.<Integer, Denomination>to(Integer.valueOf(4), ars200), TuplesKt.<Integer, Denomination>to(Integer.valueOf(5), ars2000), TuplesKt.<Integer, Denomination>to(Integer.valueOf(6), ars50), TuplesKt.<Integer, Denomination>to(Integer.valueOf(7), ars500)});
    classifier = new NeuralNetworkSetting(10, 224, 0.0F, 0, 0, 28);
  }
}
