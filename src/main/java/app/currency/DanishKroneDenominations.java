/*
 * Holds the Danish krone note table: five Denomination constants from 50 to 1000 kroner, a
 * NeuralNetworkSetting and a map from integer codes to notes. The static initializer creates them
 * once in that order, and the static getters return the same objects. Vibration patterns FIRST to
 * FIFTH follow value, and the flag is true only for the 50 and 100 notes.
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

public final class DanishKroneDenominations {
   public static final Denomination hundredKrone;
   public static final Denomination twoHundredKrone;
   /**
    * Codes 1 to 5 follow no value order; for example, code 2 gives the 1000 note and code 4 gives
    * the 50 note. Code 0, or any other absent key, gets null from get.
    */
   public static final HashMap<Integer, Denomination> denominationsByCode;
   public static final Denomination fiftyKrone;
   public static final Denomination fiveHundredKrone;
   public static final Denomination thousandKrone;
   public static final NeuralNetworkSetting classification;

   public static final Denomination getHundredKrone() {
      return hundredKrone;
   }

   public static final Denomination getTwoHundredKrone() {
      return twoHundredKrone;
   }

   /**
    * Returns the stored map itself under a raw HashMap type, so callers get no generic check on
    * what they read or put.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final Denomination getFiftyKrone() {
      return fiftyKrone;
   }

   public static final Denomination getThousandKrone() {
      return thousandKrone;
   }

   public static final NeuralNetworkSetting getClassification() {
      return classification;
   }

   public static final Denomination getFiveHundredKrone() {
      return fiveHundredKrone;
   }

   static {
      // The notes must exist before the map is built, or it would hold nulls.
      fiftyKrone = new Denomination(50.0F, VibrationPattern.FIRST, R.string.dkk_50_word, R.string.dkk_50_word_full, DanishKroneCurrency.instance, true);
      hundredKrone = new Denomination(100.0F, VibrationPattern.SECOND, R.string.dkk_100_word, R.string.dkk_100_word_full, DanishKroneCurrency.instance, true);
      twoHundredKrone = new Denomination(200.0F, VibrationPattern.THIRD, R.string.dkk_200_word, R.string.dkk_200_word_full, DanishKroneCurrency.instance, false);
      fiveHundredKrone = new Denomination(500.0F, VibrationPattern.FOURTH, R.string.dkk_500_word, R.string.dkk_500_word_full, DanishKroneCurrency.instance, false);
      thousandKrone = new Denomination(1000.0F, VibrationPattern.FIFTH, R.string.dkk_1000_word, R.string.dkk_1000_word_full, DanishKroneCurrency.instance, false);
      classification = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
      // Maps classifier output indices to denominations
      denominationsByCode = MapsKt.hashMapOf(new Pair[]{TuplesKt.to(1, hundredKrone), TuplesKt.to(2, thousandKrone), TuplesKt.to(3, twoHundredKrone), TuplesKt.to(4, fiftyKrone), TuplesKt.to(5, fiveHundredKrone)});
   }
}
