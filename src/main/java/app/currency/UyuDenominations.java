/*
 * Builds seven Denomination objects for UruguayCurrency.instance in a static initializer, with
 * face values from 20 to 2000. It indexes them by integer code in a HashMap beside a
 * NeuralNetworkSetting. Vibration patterns step from FIRST to SEVENTH as the value rises, and the
 * final constructor flag is true only for 20, 50 and 100. All fields are static and are set once
 * at class initialization, and the getters just return them.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class UyuDenominations {
   public static final Denomination uyu20;
   public static final Denomination uyu50;
   public static final Denomination uyu100;
   public static final Denomination uyu200;
   public static final Denomination uyu500;
   public static final Denomination uyu1000;
   public static final Denomination uyu2000;
   /**
    * Codes 2 to 8 follow the text-sort order of the face values: 100 is 2, 1000 is 3, 20 is 4, 200
    * is 5, 2000 is 6, 50 is 7 and 500 is 8.
    */
   public static final HashMap<Integer, Denomination> denominationsByCode;
   public static final NeuralNetworkSetting classifier;

   public static final Denomination getUyu20() {
      return uyu20;
   }

   public static final Denomination getUyu50() {
      return uyu50;
   }

   public static final Denomination getUyu100() {
      return uyu100;
   }

   public static final Denomination getUyu200() {
      return uyu200;
   }

   public static final Denomination getUyu500() {
      return uyu500;
   }

   public static final Denomination getUyu1000() {
      return uyu1000;
   }

   public static final Denomination getUyu2000() {
      return uyu2000;
   }

   /**
    * Returns the shared map itself, so a change made by one caller reaches every user.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getClassifier() {
      return classifier;
   }

   static {
      // Only the first note uses locals; the others pass the same arguments inline.
      VibrationPattern pattern = VibrationPattern.FIRST;
      int wordRes = com.valdanex.selrarex.sdk.R.string.uyu_20_word;
      int wordFullRes = com.valdanex.selrarex.sdk.R.string.uyu_20_word_full;
      UruguayCurrency currency = UruguayCurrency.instance;
      uyu20 = new Denomination(20.0F, pattern, wordRes, wordFullRes, currency, true);
      uyu50 = new Denomination(50.0F, VibrationPattern.SECOND, com.valdanex.selrarex.sdk.R.string.uyu_50_word, com.valdanex.selrarex.sdk.R.string.uyu_50_word_full, UruguayCurrency.instance, true);
      uyu100 = new Denomination(100.0F, VibrationPattern.THIRD, com.valdanex.selrarex.sdk.R.string.uyu_100_word, com.valdanex.selrarex.sdk.R.string.uyu_100_word_full, UruguayCurrency.instance, true);
      // This is the first note whose final flag is false.
      uyu200 = new Denomination(200.0F, VibrationPattern.FOURTH, com.valdanex.selrarex.sdk.R.string.uyu_200_word, com.valdanex.selrarex.sdk.R.string.uyu_200_word_full, UruguayCurrency.instance, false);
      uyu500 = new Denomination(500.0F, VibrationPattern.FIFTH, com.valdanex.selrarex.sdk.R.string.uyu_500_word, com.valdanex.selrarex.sdk.R.string.uyu_500_word_full, UruguayCurrency.instance, false);
      uyu1000 = new Denomination(1000.0F, VibrationPattern.SIXTH, com.valdanex.selrarex.sdk.R.string.uyu_1000_word, com.valdanex.selrarex.sdk.R.string.uyu_1000_word_full, UruguayCurrency.instance, false);
      uyu2000 = new Denomination(2000.0F, VibrationPattern.SEVENTH, com.valdanex.selrarex.sdk.R.string.uyu_2000_word, com.valdanex.selrarex.sdk.R.string.uyu_2000_word_full, UruguayCurrency.instance, false);
      // The entries appear out of code order, but a HashMap ignores insertion order, so only the
      // key-value pairs matter.
      denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(4, uyu20), TuplesKt.to(2, uyu100), TuplesKt.to(8, uyu500), TuplesKt.to(6, uyu2000), TuplesKt.to(7, uyu50), TuplesKt.to(5, uyu200), TuplesKt.to(3, uyu1000));
      // The first argument, 9, is one more than the highest code, 8.
      classifier = new NeuralNetworkSetting(9, 224, 0.0F, 0, 0, 28);
   }
}
