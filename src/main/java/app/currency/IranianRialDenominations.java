/*
 * Builds ten Denomination objects for IranCurrency.instance in a static initializer, one per face
 * value from 100 to 100000. It then indexes them by integer code in a HashMap and keeps a
 * NeuralNetworkSetting beside them. Each face value gets its own vibration pattern, rising with
 * value, plus two string resources and a flag that is true only for the three smallest. All state
 * is static and is set once, when the class is first used, and the getters just return those
 * fields.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class IranianRialDenominations {
   public static final Denomination irr500;
   public static final Denomination irr200;
   public static final Denomination irr1000;
   public static final Denomination irr2000;
   public static final Denomination irr5000;
   public static final Denomination irr10000;
   public static final Denomination irr20000;
   public static final Denomination irr50000;
   public static final Denomination irr100000;
   public static final Denomination irr100;
   /**
    * Keys run from 2 to 11 in the text-sort order of the face values, so 100 is 2, 1000 is 3 and
    * 200 is 6; there is no entry for 0, 1 or any code outside 2 to 11.
    */
   public static final HashMap<Integer, Denomination> denominationsByCode;
   /**
    * Its first argument, 12, is one more than the highest map code, and the other arguments equal
    * those in every other denomination class here.
    */
   public static final NeuralNetworkSetting classifier;

   public static final Denomination getIrr500() {
      return irr500;
   }

   public static final Denomination getIrr200() {
      return irr200;
   }

   public static final Denomination getIrr1000() {
      return irr1000;
   }

   public static final Denomination getIrr2000() {
      return irr2000;
   }

   public static final Denomination getIrr5000() {
      return irr5000;
   }

   public static final Denomination getIrr10000() {
      return irr10000;
   }

   public static final Denomination getIrr20000() {
      return irr20000;
   }

   public static final Denomination getIrr50000() {
      return irr50000;
   }

   public static final Denomination getIrr100000() {
      return irr100000;
   }

   public static final Denomination getIrr100() {
      return irr100;
   }

   /**
    * Returns the shared map itself rather than a copy, so a caller that changes it changes what
    * every later lookup sees.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getClassifier() {
      return classifier;
   }

   static {
      // The first note is built through locals, while the rest pass the same kinds of arguments
      // inline, with vibration patterns stepping from FIRST through TENTH by ascending value.
      VibrationPattern pattern = VibrationPattern.FIRST;
      int wordRes = com.valdanex.selrarex.sdk.R.string.irr_100_word;
      int wordFullRes = com.valdanex.selrarex.sdk.R.string.irr_100_word_full;
      IranCurrency currency = IranCurrency.instance;
      irr100 = new Denomination(100.0F, pattern, wordRes, wordFullRes, currency, true);
      irr200 = new Denomination(200.0F, VibrationPattern.SECOND, com.valdanex.selrarex.sdk.R.string.irr_200_word, com.valdanex.selrarex.sdk.R.string.irr_200_word_full, IranCurrency.instance, true);
      irr500 = new Denomination(500.0F, VibrationPattern.THIRD, com.valdanex.selrarex.sdk.R.string.irr_500_word, com.valdanex.selrarex.sdk.R.string.irr_500_word_full, IranCurrency.instance, true);
      // This is the first note whose final flag is false; only 100, 200 and 500 pass true.
      irr1000 = new Denomination(1000.0F, VibrationPattern.FOURTH, com.valdanex.selrarex.sdk.R.string.irr_1000_word, com.valdanex.selrarex.sdk.R.string.irr_1000_word_full, IranCurrency.instance, false);
      irr2000 = new Denomination(2000.0F, VibrationPattern.FIFTH, com.valdanex.selrarex.sdk.R.string.irr_2000_word, com.valdanex.selrarex.sdk.R.string.irr_2000_word_full, IranCurrency.instance, false);
      irr5000 = new Denomination(5000.0F, VibrationPattern.SIXTH, com.valdanex.selrarex.sdk.R.string.irr_5000_word, com.valdanex.selrarex.sdk.R.string.irr_5000_word_full, IranCurrency.instance, false);
      irr10000 = new Denomination(10000.0F, VibrationPattern.SEVENTH, com.valdanex.selrarex.sdk.R.string.irr_10000_word, com.valdanex.selrarex.sdk.R.string.irr_10000_word_full, IranCurrency.instance, false);
      irr20000 = new Denomination(20000.0F, VibrationPattern.EIGHT, com.valdanex.selrarex.sdk.R.string.irr_20000_word, com.valdanex.selrarex.sdk.R.string.irr_20000_word_full, IranCurrency.instance, false);
      irr50000 = new Denomination(50000.0F, VibrationPattern.NINTH, com.valdanex.selrarex.sdk.R.string.irr_50000_word, com.valdanex.selrarex.sdk.R.string.irr_50000_word_full, IranCurrency.instance, false);
      irr100000 = new Denomination(100000.0F, VibrationPattern.TENTH, com.valdanex.selrarex.sdk.R.string.irr_100000_word, com.valdanex.selrarex.sdk.R.string.irr_100000_word_full, IranCurrency.instance, false);
      // A HashMap keeps no insertion order, so listing the entries out of code order changes
      // nothing; each of the ten notes appears under exactly one code.
      denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(4, irr10000), TuplesKt.to(7, irr2000), TuplesKt.to(11, irr50000), TuplesKt.to(5, irr100000), TuplesKt.to(10, irr5000), TuplesKt.to(8, irr20000), TuplesKt.to(6, irr200), TuplesKt.to(9, irr500), TuplesKt.to(3, irr1000), TuplesKt.to(2, irr100));
      classifier = new NeuralNetworkSetting(12, 224, 0.0F, 0, 0, 28);
   }
}
