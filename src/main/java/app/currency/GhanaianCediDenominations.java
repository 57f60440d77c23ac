/*
 * Builds the eight Ghanaian cedi notes, from 1 to 200, as shared Denomination constants bound to
 * the GhanaCediCurrency singleton, together with a classifier setting and a map from integer code
 * to note. Everything is created once in the static block, and the getters only read those fields.
 * The map refers to the same Denomination objects the getters return, so a note found by code can
 * be compared by identity with a getter's result.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class GhanaianCediDenominations {
   public static final Denomination oneCedi;
   public static final Denomination twoCedi;
   public static final Denomination fiveCedi;
   public static final Denomination tenCedi;
   public static final Denomination twentyCedi;
   public static final Denomination fiftyCedi;
   public static final Denomination hundredCedi;
   public static final Denomination twoHundredCedi;
   public static final NeuralNetworkSetting classifier;
   public static final HashMap<Integer, Denomination> denominationsByCode;

   static {
      GhanaCediCurrency currency = GhanaCediCurrency.instance;
      // Patterns climb with value, from FIRST for the 1 note to EIGHT for the 200 note. Only the 1
      // and 2 notes pass true as the last argument.
      oneCedi = new Denomination(1.0F, VibrationPattern.FIRST, R.string.ghs_1_word, R.string.ghs_1_word_full, currency, true);
      twoCedi = new Denomination(2.0F, VibrationPattern.SECOND, R.string.ghs_2_word, R.string.ghs_2_word_full, currency, true);
      fiveCedi = new Denomination(5.0F, VibrationPattern.THIRD, R.string.ghs_5_word, R.string.ghs_5_word_full, currency, false);
      tenCedi = new Denomination(10.0F, VibrationPattern.FOURTH, R.string.ghs_10_word, R.string.ghs_10_word_full, currency, false);
      twentyCedi = new Denomination(20.0F, VibrationPattern.FIFTH, R.string.ghs_20_word, R.string.ghs_20_word_full, currency, false);
      fiftyCedi = new Denomination(50.0F, VibrationPattern.SIXTH, R.string.ghs_50_word, R.string.ghs_50_word_full, currency, false);
      hundredCedi = new Denomination(100.0F, VibrationPattern.SEVENTH, R.string.ghs_100_word, R.string.ghs_100_word_full, currency, false);
      twoHundredCedi = new Denomination(200.0F, VibrationPattern.EIGHT, R.string.ghs_200_word, R.string.ghs_200_word_full, currency, false);
      classifier = new NeuralNetworkSetting(10, 224, 0.0F, 0, 0, 28);
      // Codes run from 2 to 9 and are not in value order: 2 gives the 1 note, 7 the 200 note and 8
      // the 5 note. There is no key 1, so looking up 0, 1 or anything above 9 returns null. If a
      // key were repeated, only the later pair would be kept.
      denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, oneCedi), TuplesKt.to(3, tenCedi), TuplesKt.to(4, hundredCedi), TuplesKt.to(5, twoCedi), TuplesKt.to(6, twentyCedi), TuplesKt.to(7, twoHundredCedi), TuplesKt.to(8, fiveCedi), TuplesKt.to(9, fiftyCedi));
   }

   public static final Denomination getFiftyCedi() {
      return fiftyCedi;
   }

   public static final Denomination getTwentyCedi() {
      return twentyCedi;
   }

   public static final Denomination getHundredCedi() {
      return hundredCedi;
   }

   public static final Denomination getTwoCedi() {
      return twoCedi;
   }

   public static final Denomination getOneCedi() {
      return oneCedi;
   }

   /**
    * Hands back the shared map under a raw HashMap type, so callers must cast the values. Any
    * change they make alters the map for every other user.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getClassifier() {
      return classifier;
   }

   public static final Denomination getTwoHundredCedi() {
      return twoHundredCedi;
   }

   public static final Denomination getFiveCedi() {
      return fiveCedi;
   }

   public static final Denomination getTenCedi() {
      return tenCedi;
   }
}
