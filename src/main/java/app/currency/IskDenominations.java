/*
 * Builds, once at class load, four ISK Denominations, a classifier setting and a map from integer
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

public final class IskDenominations {
   public static final Denomination fiveHundred;
   public static final Denomination thousand;
   public static final Denomination fiveThousand;
   public static final Denomination tenThousand;
   public static final NeuralNetworkSetting config;
   public static final HashMap<Integer, Denomination> denominationsByCode;

   public static final Denomination getFiveHundred() {
      return fiveHundred;
   }

   public static final Denomination getThousand() {
      return thousand;
   }

   public static final Denomination getFiveThousand() {
      return fiveThousand;
   }

   public static final Denomination getTenThousand() {
      return tenThousand;
   }

   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getConfig() {
      return config;
   }

   static {
      // The notes must be created before the map, which reads these fields. Patterns rise with
      // value, FIRST for 500 up to FOURTH for 10000, and only 500 and 1000 pass true as the last
      // argument.
      Denomination denomination = new Denomination(500.0F, VibrationPattern.FIRST, R.string.isk_500_word, R.string.isk_500_word_full, IskCurrency.INSTANCE, true);
      fiveHundred = denomination;
      denomination = new Denomination(1000.0F, VibrationPattern.SECOND, R.string.isk_1000_word, R.string.isk_1000_word_full, IskCurrency.INSTANCE, true);
      thousand = denomination;
      denomination = new Denomination(5000.0F, VibrationPattern.THIRD, R.string.isk_5000_word, R.string.isk_5000_word_full, IskCurrency.INSTANCE, false);
      fiveThousand = denomination;
      denomination = new Denomination(10000.0F, VibrationPattern.FOURTH, R.string.isk_10000_word, R.string.isk_10000_word_full, IskCurrency.INSTANCE, false);
      tenThousand = denomination;
      // The first argument, 6, is one above the largest map key, 5.
      config = new NeuralNetworkSetting(6, 224, 0.0F, 0, 0, 28);
      // Keys are not in value order: 2 gives 1000, 3 gives 10000, 4 gives 500, 5 gives 5000.
      // HashMap keeps no insertion order, and keys outside 2 to 5 return null.
      denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(3, tenThousand), TuplesKt.to(4, fiveHundred), TuplesKt.to(2, thousand), TuplesKt.to(5, fiveThousand));
   }
}
