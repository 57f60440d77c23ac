/*
 * Holds the fixed table of Aruban florin notes: five Denomination constants, one
 * NeuralNetworkSetting and a map from integer codes to notes. All of them are built once in the
 * static initializer and read through plain static getters. Each note carries its value, a
 * vibration pattern that rises with value, two name resources, the shared ArubanFlorin object and
 * a flag that is true only for the 10 and 25 notes.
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

public final class ArubanFlorinDenominations {
   public static final Denomination twentyFiveFlorin;
   public static final Denomination hundredFlorin;
   public static final Denomination tenFlorin;
   public static final Denomination twoHundredFlorin;
   /**
    * Keys 0 to 4 do not follow note value: code 1 gives the 100 note and code 3 gives the 25 note,
    * and any other code gets null from get.
    */
   public static final HashMap<Integer, Denomination> denominationsByCode;
   public static final Denomination fiftyFlorin;
   public static final NeuralNetworkSetting classification;

   public static final Denomination getTwentyFiveFlorin() {
      return twentyFiveFlorin;
   }

   public static final Denomination getHundredFlorin() {
      return hundredFlorin;
   }

   public static final Denomination getTenFlorin() {
      return tenFlorin;
   }

   public static final Denomination getTwoHundredFlorin() {
      return twoHundredFlorin;
   }

   /**
    * Returns the stored map itself as a raw HashMap, so a change made by one caller reaches every
    * other reader.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final Denomination getFiftyFlorin() {
      return fiftyFlorin;
   }

   public static final NeuralNetworkSetting getClassification() {
      return classification;
   }

   static {
      // The notes are built before the map so that it stores these objects rather than null
      // fields.
      tenFlorin = new Denomination(10.0F, VibrationPattern.FIRST, R.string.awg_10_word, R.string.awg_10_word_full, ArubanFlorin.INSTANCE, true);
      twentyFiveFlorin = new Denomination(25.0F, VibrationPattern.SECOND, R.string.awg_25_word, R.string.awg_25_word_full, ArubanFlorin.INSTANCE, true);
      fiftyFlorin = new Denomination(50.0F, VibrationPattern.THIRD, R.string.awg_50_word, R.string.awg_50_word_full, ArubanFlorin.INSTANCE, false);
      hundredFlorin = new Denomination(100.0F, VibrationPattern.FOURTH, R.string.awg_100_word, R.string.awg_100_word_full, ArubanFlorin.INSTANCE, false);
      twoHundredFlorin = new Denomination(200.0F, VibrationPattern.FIFTH, R.string.awg_200_word, R.string.awg_200_word_full, ArubanFlorin.INSTANCE, false);
      classification = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
      // Maps classifier output indices to denominations
      denominationsByCode = MapsKt.hashMapOf(new Pair[]{TuplesKt.to(0, tenFlorin), TuplesKt.to(1, hundredFlorin), TuplesKt.to(2, twoHundredFlorin), TuplesKt.to(3, twentyFiveFlorin), TuplesKt.to(4, fiftyFlorin)});
   }
}
