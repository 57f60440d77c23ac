/*
 * Builds five Denomination objects for JordanianDinarCurrency.instance in a static initializer,
 * with face values 1, 5, 10, 20 and 50. It indexes them by integer code in a HashMap alongside a
 * NeuralNetworkSetting. Vibration patterns rise from FIRST to FIFTH with value, and the final
 * constructor flag is true only for 1 and 5. The getters return the static fields as set.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class JordanianDinarDenominations {
   public static final Denomination jod1;
   public static final Denomination jod5;
   public static final Denomination jod10;
   public static final Denomination jod20;
   public static final Denomination jod50;
   /**
    * Codes 2 to 6 follow the text-sort order of the face values: 1 is 2, 10 is 3, 20 is 4, 5 is 5
    * and 50 is 6.
    */
   public static final HashMap<Integer, Denomination> denominationsByCode;
   public static final NeuralNetworkSetting classifier;

   public static final Denomination getJod1() {
      return jod1;
   }

   public static final Denomination getJod5() {
      return jod5;
   }

   public static final Denomination getJod10() {
      return jod10;
   }

   public static final Denomination getJod20() {
      return jod20;
   }

   public static final Denomination getJod50() {
      return jod50;
   }

   /**
    * Hands out the shared map itself, so a change made by one caller is seen by all.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getClassifier() {
      return classifier;
   }

   static {
      VibrationPattern pattern = VibrationPattern.FIRST;
      int wordRes = com.valdanex.selrarex.sdk.R.string.jod_1_word;
      int wordFullRes = com.valdanex.selrarex.sdk.R.string.jod_1_word_full;
      JordanianDinarCurrency currency = JordanianDinarCurrency.instance;
      jod1 = new Denomination(1.0F, pattern, wordRes, wordFullRes, currency, true);
      jod5 = new Denomination(5.0F, VibrationPattern.SECOND, com.valdanex.selrarex.sdk.R.string.jod_5_word, com.valdanex.selrarex.sdk.R.string.jod_5_word_full, JordanianDinarCurrency.instance, true);
      jod10 = new Denomination(10.0F, VibrationPattern.THIRD, com.valdanex.selrarex.sdk.R.string.jod_10_word, com.valdanex.selrarex.sdk.R.string.jod_10_word_full, JordanianDinarCurrency.instance, false);
      jod20 = new Denomination(20.0F, VibrationPattern.FOURTH, com.valdanex.selrarex.sdk.R.string.jod_20_word, com.valdanex.selrarex.sdk.R.string.jod_20_word_full, JordanianDinarCurrency.instance, false);
      jod50 = new Denomination(50.0F, VibrationPattern.FIFTH, com.valdanex.selrarex.sdk.R.string.jod_50_word, com.valdanex.selrarex.sdk.R.string.jod_50_word_full, JordanianDinarCurrency.instance, false);
      denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, jod1), TuplesKt.to(3, jod10), TuplesKt.to(4, jod20), TuplesKt.to(5, jod5), TuplesKt.to(6, jod50));
      // The first argument, 7, is one more than the highest code, 6, and the remaining arguments
      // equal those in the other denomination classes.
      classifier = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
   }
}
