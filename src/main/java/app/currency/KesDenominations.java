/*
 * Builds, once at class load, five KES Denominations, a classifier setting and a map from integer
 * code to Denomination, all handed out through static getters.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class KesDenominations {
   public static final Denomination fifty;
   public static final Denomination oneHundred;
   public static final Denomination twoHundred;
   public static final Denomination fiveHundred;
   public static final Denomination thousand;
   public static final NeuralNetworkSetting config;
   public static final HashMap<Integer, Denomination> denominationsByCode;

   public static final Denomination getFifty() {
      return fifty;
   }

   public static final Denomination getOneHundred() {
      return oneHundred;
   }

   public static final Denomination getTwoHundred() {
      return twoHundred;
   }

   public static final Denomination getFiveHundred() {
      return fiveHundred;
   }

   public static final Denomination getThousand() {
      return thousand;
   }

   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getConfig() {
      return config;
   }

   static {
      // The notes must be created before the map, which reads these fields. Patterns rise with
      // value, FIRST for 50 up to FIFTH for 1000, and only 50 and 100 pass true as the last
      // argument.
      Denomination denomination = new Denomination(50.0F, VibrationPattern.FIRST, R.string.kes_50_word, R.string.kes_50_word_full, KenyanShilling.INSTANCE, true);
      fifty = denomination;
      denomination = new Denomination(100.0F, VibrationPattern.SECOND, R.string.kes_100_word, R.string.kes_100_word_full, KenyanShilling.INSTANCE, true);
      oneHundred = denomination;
      denomination = new Denomination(200.0F, VibrationPattern.THIRD, R.string.kes_200_word, R.string.kes_200_word_full, KenyanShilling.INSTANCE, false);
      twoHundred = denomination;
      denomination = new Denomination(500.0F, VibrationPattern.FOURTH, R.string.kes_500_word, R.string.kes_500_word_full, KenyanShilling.INSTANCE, false);
      fiveHundred = denomination;
      denomination = new Denomination(1000.0F, VibrationPattern.FIFTH, R.string.kes_1000_word, R.string.kes_1000_word_full, KenyanShilling.INSTANCE, false);
      thousand = denomination;
      // The first argument, 7, is one above the largest map key, 6.
      config = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
      // Keys are not in value order: 2 gives 100, 3 gives 1000, 4 gives 200, 5 gives 50, 6 gives
      // 500. Keys outside 2 to 6 return null, and iteration follows HashMap order, not this one.
      denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, oneHundred), TuplesKt.to(3, thousand), TuplesKt.to(4, twoHundred), TuplesKt.to(5, fifty), TuplesKt.to(6, fiveHundred));
   }
}
