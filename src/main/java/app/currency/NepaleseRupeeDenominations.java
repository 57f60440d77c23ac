/*
 * Builds seven Denomination objects for NprCurrency.instance in a static initializer, with face
 * values from 5 to 1000. It then indexes them by integer code in a HashMap next to a
 * NeuralNetworkSetting. Each note gets a vibration pattern from FIRST to SEVENTH in ascending
 * value, its word and full-word string resources, and a final flag that is true only for 5 and 10.
 * The getters expose these static fields unchanged.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class NepaleseRupeeDenominations {
   public static final Denomination npr5;
   public static final Denomination npr10;
   public static final Denomination npr20;
   public static final Denomination npr50;
   public static final Denomination npr100;
   public static final Denomination npr500;
   public static final Denomination npr1000;
   /**
    * Codes 2 to 8 follow the text-sort order of the face values: 10 is 2, 100 is 3, 1000 is 4, 20
    * is 5, 5 is 6, 50 is 7 and 500 is 8.
    */
   public static final HashMap<Integer, Denomination> denominationsByCode;
   public static final NeuralNetworkSetting classifier;

   public static final Denomination getNpr5() {
      return npr5;
   }

   public static final Denomination getNpr10() {
      return npr10;
   }

   public static final Denomination getNpr20() {
      return npr20;
   }

   public static final Denomination getNpr50() {
      return npr50;
   }

   public static final Denomination getNpr100() {
      return npr100;
   }

   public static final Denomination getNpr500() {
      return npr500;
   }

   public static final Denomination getNpr1000() {
      return npr1000;
   }

   /**
    * Returns the live shared map, not a copy.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getClassifier() {
      return classifier;
   }

   static {
      // The first note's arguments go through locals, while the later notes pass the same
      // arguments inline.
      VibrationPattern pattern = VibrationPattern.FIRST;
      int wordRes = com.valdanex.selrarex.sdk.R.string.npr_5_word;
      int wordFullRes = com.valdanex.selrarex.sdk.R.string.npr_5_word_full;
      NprCurrency currency = NprCurrency.instance;
      npr5 = new Denomination(5.0F, pattern, wordRes, wordFullRes, currency, true);
      npr10 = new Denomination(10.0F, VibrationPattern.SECOND, com.valdanex.selrarex.sdk.R.string.npr_10_word, com.valdanex.selrarex.sdk.R.string.npr_10_word_full, NprCurrency.instance, true);
      // This is the first note whose final flag is false.
      npr20 = new Denomination(20.0F, VibrationPattern.THIRD, com.valdanex.selrarex.sdk.R.string.npr_20_word, com.valdanex.selrarex.sdk.R.string.npr_20_word_full, NprCurrency.instance, false);
      npr50 = new Denomination(50.0F, VibrationPattern.FOURTH, com.valdanex.selrarex.sdk.R.string.npr_50_word, com.valdanex.selrarex.sdk.R.string.npr_50_word_full, NprCurrency.instance, false);
      npr100 = new Denomination(100.0F, VibrationPattern.FIFTH, com.valdanex.selrarex.sdk.R.string.npr_100_word, com.valdanex.selrarex.sdk.R.string.npr_100_word_full, NprCurrency.instance, false);
      npr500 = new Denomination(500.0F, VibrationPattern.SIXTH, com.valdanex.selrarex.sdk.R.string.npr_500_word, com.valdanex.selrarex.sdk.R.string.npr_500_word_full, NprCurrency.instance, false);
      npr1000 = new Denomination(1000.0F, VibrationPattern.SEVENTH, com.valdanex.selrarex.sdk.R.string.npr_1000_word, com.valdanex.selrarex.sdk.R.string.npr_1000_word_full, NprCurrency.instance, false);
      // A HashMap keeps no insertion order, so the order the entries are listed in has no effect
      // on lookups.
      denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, npr10), TuplesKt.to(3, npr100), TuplesKt.to(4, npr1000), TuplesKt.to(5, npr20), TuplesKt.to(6, npr5), TuplesKt.to(7, npr50), TuplesKt.to(8, npr500));
      // The first argument, 9, is one more than the highest code, 8, and the other five values
      // match every classifier in these classes.
      classifier = new NeuralNetworkSetting(9, 224, 0.0F, 0, 0, 28);
   }
}
