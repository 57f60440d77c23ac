/*
 * Holds the UAE dirham note table: eight Denomination constants from 5 to 1000 dirhams, a
 * NeuralNetworkSetting and a map from integer codes to notes. The static initializer creates the
 * notes, then the setting, then the map, and the static getters return those same objects. Each
 * note gets its own vibration pattern, FIRST through EIGHT in rising value, along with two name
 * resources, the AedCurrency object and a flag that is true only for the 5 and 10 notes.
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

public final class EmiratiDirhamDenominations {
   public static final Denomination fiveDirham;
   public static final Denomination tenDirham;
   public static final Denomination twentyDirham;
   /**
    * Codes 0 to 7 each map to one note, but not by value: 0 is the 10 note, 2 is the 1000 note and
    * 5 is the 5 note. Any other code gets null from get.
    */
   public static final HashMap<Integer, Denomination> denominationsByCode;
   public static final Denomination hundredDirham;
   public static final Denomination fiveHundredDirham;
   public static final Denomination thousandDirham;
   public static final Denomination fiftyDirham;
   public static final NeuralNetworkSetting classification;
   public static final Denomination twoHundredDirham;

   public static final Denomination getFiveDirham() {
      return fiveDirham;
   }

   public static final Denomination getTenDirham() {
      return tenDirham;
   }

   public static final Denomination getTwentyDirham() {
      return twentyDirham;
   }

   /**
    * Returns the stored map itself, typed as a raw HashMap; a caller that puts into it changes the
    * table for every reader.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final Denomination getHundredDirham() {
      return hundredDirham;
   }

   public static final Denomination getFiveHundredDirham() {
      return fiveHundredDirham;
   }

   public static final Denomination getTwoHundredDirham() {
      return twoHundredDirham;
   }

   public static final Denomination getFiftyDirham() {
      return fiftyDirham;
   }

   public static final NeuralNetworkSetting getClassification() {
      return classification;
   }

   public static final Denomination getThousandDirham() {
      return thousandDirham;
   }

   static {
      // The map below stores these references, so each note must be assigned before the map is
      // built.
      fiveDirham = new Denomination(5.0F, VibrationPattern.FIRST, R.string.aed_5_word, R.string.aed_5_word_full, AedCurrency.INSTANCE, true);
      tenDirham = new Denomination(10.0F, VibrationPattern.SECOND, R.string.aed_10_word, R.string.aed_10_word_full, AedCurrency.INSTANCE, true);
      twentyDirham = new Denomination(20.0F, VibrationPattern.THIRD, R.string.aed_20_word, R.string.aed_20_word_full, AedCurrency.INSTANCE, false);
      fiftyDirham = new Denomination(50.0F, VibrationPattern.FOURTH, R.string.aed_50_word, R.string.aed_50_word_full, AedCurrency.INSTANCE, false);
      hundredDirham = new Denomination(100.0F, VibrationPattern.FIFTH, R.string.aed_100_word, R.string.aed_100_word_full, AedCurrency.INSTANCE, false);
      twoHundredDirham = new Denomination(200.0F, VibrationPattern.SIXTH, R.string.aed_200_word, R.string.aed_200_word_full, AedCurrency.INSTANCE, false);
      fiveHundredDirham = new Denomination(500.0F, VibrationPattern.SEVENTH, R.string.aed_500_word, R.string.aed_500_word_full, AedCurrency.INSTANCE, false);
      thousandDirham = new Denomination(1000.0F, VibrationPattern.EIGHT, R.string.aed_1000_word, R.string.aed_1000_word_full, AedCurrency.INSTANCE, false);
      // The first argument here is 10, where the five-note tables in this package use 7 and the
      // Lebanese table uses 8; the other arguments match theirs.
      classification = new NeuralNetworkSetting(10, 224, 0.0F, 0, 0, 28);
      // Maps classifier output indices to denominations
      denominationsByCode = MapsKt.hashMapOf(new Pair[]{TuplesKt.to(0, tenDirham), TuplesKt.to(1, hundredDirham), TuplesKt.to(2, thousandDirham), TuplesKt.to(3, twentyDirham), TuplesKt.to(4, twoHundredDirham), TuplesKt.to(5, fiveDirham), TuplesKt.to(6, fiftyDirham), TuplesKt.to(7, fiveHundredDirham)});
   }
}
