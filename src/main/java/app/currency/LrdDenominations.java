/*
 * Builds the five notes of this currency once, in the static initialiser, and exposes them through
 * getters. Each note carries a face value, a vibration pattern, two string resources,
 * LrdCurrency.instance and a flag. The notes are indexed by code in denominationsByCode, next to a
 * NeuralNetworkSetting, and nothing changes after class initialisation.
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

public final class LrdDenominations {
  public static final Denomination lrd5;
  public static final Denomination lrd10;
  public static final Denomination lrd20;
  public static final Denomination lrd50;
  public static final Denomination lrd100;

  /**
   * Codes 2 to 6 follow the text order of the face values: 2 is 10, 3 is 100, 4 is 20, 5 is 5, 6
   * is 50.
   */
  public static final HashMap<Integer, Denomination> denominationsByCode;
  public static final NeuralNetworkSetting classifier;

  public static final Denomination getLrd5() {
    return lrd5;
  }

  public static final Denomination getLrd10() {
    return lrd10;
  }

  public static final Denomination getLrd20() {
    return lrd20;
  }

  public static final Denomination getLrd50() {
    return lrd50;
  }

  public static final Denomination getLrd100() {
    return lrd100;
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
    // Patterns rise with face value, FIRST for 5 to FIFTH for 100; only the 5 and 10 notes pass
    // true last.
    Denomination denomination = new Denomination(5.0F, VibrationPattern.FIRST, R.string.lrd_5_word, R.string.lrd_5_word_full, LrdCurrency.instance, true);
    lrd5 = denomination;
    denomination = new Denomination(10.0F, VibrationPattern.SECOND, R.string.lrd_10_word, R.string.lrd_10_word_full, LrdCurrency.instance, true);
    lrd10 = denomination;
    denomination = new Denomination(20.0F, VibrationPattern.THIRD, R.string.lrd_20_word, R.string.lrd_20_word_full, LrdCurrency.instance, false);
    lrd20 = denomination;
    denomination = new Denomination(50.0F, VibrationPattern.FOURTH, R.string.lrd_50_word, R.string.lrd_50_word_full, LrdCurrency.instance, false);
    lrd50 = denomination;
    denomination = new Denomination(100.0F, VibrationPattern.FIFTH, R.string.lrd_100_word, R.string.lrd_100_word_full, LrdCurrency.instance, false);
    lrd100 = denomination;
    // Codes 0 and 1 are not keys here, so a lookup of either gets null from HashMap.get.
    denominationsByCode = MapsKt.hashMapOf(new Pair[]{TuplesKt.<Integer, Denomination>to(Integer.valueOf(2), lrd10), TuplesKt.<Integer, Denomination>to(Integer.valueOf(3), lrd100), TuplesKt.<Integer, Denomination>to(Integer.valueOf(4), lrd20), TuplesKt.<Integer, Denomination>to(Integer.valueOf(5), lrd5), TuplesKt.<Integer, Denomination>to(Integer.valueOf(6), lrd50)});
    classifier = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
  }
}
