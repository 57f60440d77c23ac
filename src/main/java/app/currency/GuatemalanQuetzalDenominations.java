/*
 * Builds the seven Guatemalan quetzal notes, from 1 to 200, as shared Denomination constants bound
 * to GtqCurrency.INSTANCE, along with a classifier setting and a map from integer code to note.
 * The static block creates all of them once, on first use of the class, and the getters only
 * return those fields. The map holds the same instances, so a note reached by code and by getter
 * is one object.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class GuatemalanQuetzalDenominations {
   public static final Denomination oneQuetzal;
   public static final Denomination fiveQuetzal;
   public static final Denomination tenQuetzal;
   public static final Denomination twentyQuetzal;
   public static final Denomination fiftyQuetzal;
   public static final Denomination hundredQuetzal;
   public static final Denomination twoHundredQuetzal;
   public static final NeuralNetworkSetting classifier;
   public static final HashMap<Integer, Denomination> denominationsByCode;

   static {
      GtqCurrency currency = GtqCurrency.INSTANCE;
      // Vibration patterns follow face value, from FIRST for 1 to SEVENTH for 200. Only the 1 and
      // 5 notes get true as the final argument.
      oneQuetzal = new Denomination(1.0F, VibrationPattern.FIRST, R.string.gtq_1_word, R.string.gtq_1_word_full, currency, true);
      fiveQuetzal = new Denomination(5.0F, VibrationPattern.SECOND, R.string.gtq_5_word, R.string.gtq_5_word_full, currency, true);
      tenQuetzal = new Denomination(10.0F, VibrationPattern.THIRD, R.string.gtq_10_word, R.string.gtq_10_word_full, currency, false);
      twentyQuetzal = new Denomination(20.0F, VibrationPattern.FOURTH, R.string.gtq_20_word, R.string.gtq_20_word_full, currency, false);
      fiftyQuetzal = new Denomination(50.0F, VibrationPattern.FIFTH, R.string.gtq_50_word, R.string.gtq_50_word_full, currency, false);
      hundredQuetzal = new Denomination(100.0F, VibrationPattern.SIXTH, R.string.gtq_100_word, R.string.gtq_100_word_full, currency, false);
      twoHundredQuetzal = new Denomination(200.0F, VibrationPattern.SEVENTH, R.string.gtq_200_word, R.string.gtq_200_word_full, currency, false);
      classifier = new NeuralNetworkSetting(9, 224, 0.0F, 0, 0, 28);
      // Codes 2 to 8 do not follow value: 2 is the 1 note, 3 the 10 note, 6 the 200 note and 7 the
      // 5 note. Looking up 0, 1 or any key above 8 returns null, and a duplicated key would keep
      // only its later pair.
      denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, oneQuetzal), TuplesKt.to(3, tenQuetzal), TuplesKt.to(4, hundredQuetzal), TuplesKt.to(5, twentyQuetzal), TuplesKt.to(6, twoHundredQuetzal), TuplesKt.to(7, fiveQuetzal), TuplesKt.to(8, fiftyQuetzal));
   }

   public static final Denomination getTwoHundredQuetzal() {
      return twoHundredQuetzal;
   }

   public static final Denomination getHundredQuetzal() {
      return hundredQuetzal;
   }

   public static final Denomination getTwentyQuetzal() {
      return twentyQuetzal;
   }

   public static final Denomination getOneQuetzal() {
      return oneQuetzal;
   }

   /**
    * Returns the shared map itself under a raw type, so values need a cast and changes are seen by
    * all callers.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getClassifier() {
      return classifier;
   }

   public static final Denomination getFiveQuetzal() {
      return fiveQuetzal;
   }

   public static final Denomination getFiftyQuetzal() {
      return fiftyQuetzal;
   }

   public static final Denomination getTenQuetzal() {
      return tenQuetzal;
   }
}
