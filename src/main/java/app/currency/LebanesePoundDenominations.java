/*
 * Holds the Lebanese pound note table: six Denomination constants from 1000 to 100000 pounds, a
 * NeuralNetworkSetting and a map from integer codes to notes. The static initializer builds the
 * notes first and the map last, and the static getters return the same objects. Vibration patterns
 * FIRST to SIXTH rise with value, and the flag is true only for the 1000 and 5000 notes.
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

public final class LebanesePoundDenominations {
   public static final Denomination fiftyThousandPound;
   public static final Denomination oneThousandPound;
   public static final Denomination hundredThousandPound;
   /**
    * Codes run from 2 to 7, so codes 0 and 1 get null from get; for example, code 2 gives the 1000
    * note, code 4 the 100000 note and code 6 the 5000 note.
    */
   public static final HashMap<Integer, Denomination> denominationsByCode;
   public static final Denomination fiveThousandPound;
   public static final Denomination twentyThousandPound;
   public static final Denomination tenThousandPound;
   public static final NeuralNetworkSetting classification;

   public static final Denomination getFiveThousandPound() {
      return fiveThousandPound;
   }

   public static final Denomination getHundredThousandPound() {
      return hundredThousandPound;
   }

   public static final Denomination getTwentyThousandPound() {
      return twentyThousandPound;
   }

   public static final Denomination getOneThousandPound() {
      return oneThousandPound;
   }

   /**
    * Hands out the stored mutable map itself, as a raw HashMap.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getClassification() {
      return classification;
   }

   public static final Denomination getFiftyThousandPound() {
      return fiftyThousandPound;
   }

   public static final Denomination getTenThousandPound() {
      return tenThousandPound;
   }

   static {
      // All notes are assigned before the map is filled; otherwise it would store null for them.
      oneThousandPound = new Denomination(1000.0F, VibrationPattern.FIRST, R.string.lbp_1000_word, R.string.lbp_1000_word_full, LebanesePoundCurrency.instance, true);
      fiveThousandPound = new Denomination(5000.0F, VibrationPattern.SECOND, R.string.lbp_5000_word, R.string.lbp_5000_word_full, LebanesePoundCurrency.instance, true);
      tenThousandPound = new Denomination(10000.0F, VibrationPattern.THIRD, R.string.lbp_10000_word, R.string.lbp_10000_word_full, LebanesePoundCurrency.instance, false);
      twentyThousandPound = new Denomination(20000.0F, VibrationPattern.FOURTH, R.string.lbp_20000_word, R.string.lbp_20000_word_full, LebanesePoundCurrency.instance, false);
      fiftyThousandPound = new Denomination(50000.0F, VibrationPattern.FIFTH, R.string.lbp_50000_word, R.string.lbp_50000_word_full, LebanesePoundCurrency.instance, false);
      // 100000.0F is exactly representable as a float, so this value carries no rounding error.
      hundredThousandPound = new Denomination(100000.0F, VibrationPattern.SIXTH, R.string.lbp_100000_word, R.string.lbp_100000_word_full, LebanesePoundCurrency.instance, false);
      // The first argument is 8 here, one more than the 7 used by the five-note tables.
      classification = new NeuralNetworkSetting(8, 224, 0.0F, 0, 0, 28);
      // Maps classifier output indices to denominations
      denominationsByCode = MapsKt.hashMapOf(new Pair[]{TuplesKt.to(6, fiveThousandPound), TuplesKt.to(7, fiftyThousandPound), TuplesKt.to(4, hundredThousandPound), TuplesKt.to(3, tenThousandPound), TuplesKt.to(2, oneThousandPound), TuplesKt.to(5, twentyThousandPound)});
   }
}
