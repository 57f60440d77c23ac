/*
 * Builds nine Denomination objects for VietnameseDongCurrency.instance in a static initializer,
 * with face values from 1000 to 500000. It then indexes them by integer code in a HashMap next to
 * a NeuralNetworkSetting. Each note gets a vibration pattern from FIRST to NINTH by ascending
 * value, its word and full-word string resources, and a final flag that is true only for 1000,
 * 2000 and 5000. The fields are static and set once, and the getters return them as they are.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class VndDenominations {
   public static final Denomination vnd1000;
   public static final Denomination vnd2000;
   public static final Denomination vnd5000;
   public static final Denomination vnd10000;
   public static final Denomination vnd20000;
   public static final Denomination vnd50000;
   public static final Denomination vnd100000;
   public static final Denomination vnd200000;
   public static final Denomination vnd500000;
   /**
    * Codes 2 to 10 follow the text-sort order of the face values: 1000 is 2, 10000 is 3, 100000 is
    * 4, 2000 is 5, 20000 is 6, 200000 is 7, 5000 is 8, 50000 is 9 and 500000 is 10. Any code
    * outside 2 to 10 has no entry.
    */
   public static final HashMap<Integer, Denomination> denominationsByCode;
   public static final NeuralNetworkSetting classifier;

   public static final Denomination getVnd1000() {
      return vnd1000;
   }

   public static final Denomination getVnd2000() {
      return vnd2000;
   }

   public static final Denomination getVnd5000() {
      return vnd5000;
   }

   public static final Denomination getVnd10000() {
      return vnd10000;
   }

   public static final Denomination getVnd20000() {
      return vnd20000;
   }

   public static final Denomination getVnd50000() {
      return vnd50000;
   }

   public static final Denomination getVnd100000() {
      return vnd100000;
   }

   public static final Denomination getVnd200000() {
      return vnd200000;
   }

   public static final Denomination getVnd500000() {
      return vnd500000;
   }

   /**
    * Returns the live shared map rather than a copy, so changes made by one caller are seen by
    * all.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getClassifier() {
      return classifier;
   }

   static {
      // Only the first note goes through locals; the later eight pass the same arguments inline.
      VibrationPattern pattern = VibrationPattern.FIRST;
      int wordRes = com.valdanex.selrarex.sdk.R.string.vnd_1000_word;
      int wordFullRes = com.valdanex.selrarex.sdk.R.string.vnd_1000_word_full;
      VietnameseDongCurrency currency = VietnameseDongCurrency.instance;
      vnd1000 = new Denomination(1000.0F, pattern, wordRes, wordFullRes, currency, true);
      vnd2000 = new Denomination(2000.0F, VibrationPattern.SECOND, com.valdanex.selrarex.sdk.R.string.vnd_2000_word, com.valdanex.selrarex.sdk.R.string.vnd_2000_word_full, VietnameseDongCurrency.instance, true);
      vnd5000 = new Denomination(5000.0F, VibrationPattern.THIRD, com.valdanex.selrarex.sdk.R.string.vnd_5000_word, com.valdanex.selrarex.sdk.R.string.vnd_5000_word_full, VietnameseDongCurrency.instance, true);
      // This is the first note whose final flag is false.
      vnd10000 = new Denomination(10000.0F, VibrationPattern.FOURTH, com.valdanex.selrarex.sdk.R.string.vnd_10000_word, com.valdanex.selrarex.sdk.R.string.vnd_10000_word_full, VietnameseDongCurrency.instance, false);
      vnd20000 = new Denomination(20000.0F, VibrationPattern.FIFTH, com.valdanex.selrarex.sdk.R.string.vnd_20000_word, com.valdanex.selrarex.sdk.R.string.vnd_20000_word_full, VietnameseDongCurrency.instance, false);
      vnd50000 = new Denomination(50000.0F, VibrationPattern.SIXTH, com.valdanex.selrarex.sdk.R.string.vnd_50000_word, com.valdanex.selrarex.sdk.R.string.vnd_50000_word_full, VietnameseDongCurrency.instance, false);
      // Face values up to 500000 are held exactly in a float, whose 24-bit significand represents
      // every integer up to 16777216 exactly.
      vnd100000 = new Denomination(100000.0F, VibrationPattern.SEVENTH, com.valdanex.selrarex.sdk.R.string.vnd_100000_word, com.valdanex.selrarex.sdk.R.string.vnd_100000_word_full, VietnameseDongCurrency.instance, false);
      vnd200000 = new Denomination(200000.0F, VibrationPattern.EIGHT, com.valdanex.selrarex.sdk.R.string.vnd_200000_word, com.valdanex.selrarex.sdk.R.string.vnd_200000_word_full, VietnameseDongCurrency.instance, false);
      vnd500000 = new Denomination(500000.0F, VibrationPattern.NINTH, com.valdanex.selrarex.sdk.R.string.vnd_500000_word, com.valdanex.selrarex.sdk.R.string.vnd_500000_word_full, VietnameseDongCurrency.instance, false);
      denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, vnd1000), TuplesKt.to(3, vnd10000), TuplesKt.to(4, vnd100000), TuplesKt.to(5, vnd2000), TuplesKt.to(6, vnd20000), TuplesKt.to(7, vnd200000), TuplesKt.to(8, vnd5000), TuplesKt.to(9, vnd50000), TuplesKt.to(10, vnd500000));
      // The first argument, 11, is one more than the highest code, 10, and the others match every
      // classifier setting in these classes.
      classifier = new NeuralNetworkSetting(11, 224, 0.0F, 0, 0, 28);
   }
}
