/*
 * Builds the four notes of this currency once, in the static initialiser, and exposes them through
 * getters. Each note carries a face value, a vibration pattern, two string resources,
 * MadCurrency.instance and a flag. The notes are indexed by code in denominationsByCode beside a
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

public final class MadDenominations {
  public static final Denomination mad20;
  public static final Denomination mad50;
  public static final Denomination mad100;
  public static final Denomination mad200;

  /**
   * Codes 2 to 5 follow the text order of the face values: 2 is 100, 3 is 20, 4 is 200, 5 is 50.
   */
  public static final HashMap<Integer, Denomination> denominationsByCode;
  public static final NeuralNetworkSetting classifier;

  public static final Denomination getMad20() {
    return mad20;
  }

  public static final Denomination getMad50() {
    return mad50;
  }

  public static final Denomination getMad100() {
    return mad100;
  }

  public static final Denomination getMad200() {
    return mad200;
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
    // Patterns rise with face value, FIRST for 20 to FOURTH for 200; only the 20 note passes true
    // last.
    Denomination denomination = new Denomination(20.0F, VibrationPattern.FIRST, R.string.mad_20_word, R.string.mad_20_word_full, MadCurrency.instance, true);
    mad20 = denomination;
    denomination = new Denomination(50.0F, VibrationPattern.SECOND, R.string.mad_50_word, R.string.mad_50_word_full, MadCurrency.instance, false);
    mad50 = denomination;
    denomination = new Denomination(100.0F, VibrationPattern.THIRD, R.string.mad_100_word, R.string.mad_100_word_full, MadCurrency.instance, false);
    mad100 = denomination;
    denomination = new Denomination(200.0F, VibrationPattern.FOURTH, R.string.mad_200_word, R.string.mad_200_word_full, MadCurrency.instance, false);
    mad200 = denomination;
    // The pairs are listed out of key order, which has no effect on the map. Codes 0 and 1 are
    // absent and look up as null.
    denominationsByCode = MapsKt.hashMapOf(new Pair[]{TuplesKt.<Integer, Denomination>to(Integer.valueOf(3), mad20), TuplesKt.<Integer, Denomination>to(Integer.valueOf(2), mad100), TuplesKt.<Integer, Denomination>to(Integer.valueOf(5), mad50), TuplesKt.<Integer, Denomination>to(Integer.valueOf(4), mad200)});
    classifier = new NeuralNetworkSetting(6, 224, 0.0F, 0, 0, 28);
  }
}
