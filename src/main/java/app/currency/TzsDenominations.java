/*
 * Builds, once at class load, five TZS Denominations tied to TanzanianShillingCurrency.instance, a
 * classifier setting and a map from integer code to Denomination, all handed out through static
 * getters.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class TzsDenominations {
   public static final Denomination fiveHundred;
   public static final Denomination thousand;
   public static final Denomination twoThousand;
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

   public static final Denomination getTwoThousand() {
      return twoThousand;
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
      // The notes must be created before the map, which reads these fields, or it would hold
      // nulls. Patterns rise with value, FIRST for 500 up to FIFTH for 10000, and only 500 and
      // 1000 pass true as the last argument.
      Denomination denomination = new Denomination(500.0F, VibrationPattern.FIRST, R.string.tzs_500_word, R.string.tzs_500_word_full, TanzanianShillingCurrency.instance, true);
      fiveHundred = denomination;
      denomination = new Denomination(1000.0F, VibrationPattern.SECOND, R.string.tzs_1000_word, R.string.tzs_1000_word_full, TanzanianShillingCurrency.instance, true);
      thousand = denomination;
      denomination = new Denomination(2000.0F, VibrationPattern.THIRD, R.string.tzs_2000_word, R.string.tzs_2000_word_full, TanzanianShillingCurrency.instance, false);
      twoThousand = denomination;
      denomination = new Denomination(5000.0F, VibrationPattern.FOURTH, R.string.tzs_5000_word, R.string.tzs_5000_word_full, TanzanianShillingCurrency.instance, false);
      fiveThousand = denomination;
      denomination = new Denomination(10000.0F, VibrationPattern.FIFTH, R.string.tzs_10000_word, R.string.tzs_10000_word_full, TanzanianShillingCurrency.instance, false);
      tenThousand = denomination;
      // The first argument, 7, is one above the largest map key, 6.
      config = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
      // Keys are not in value order: 2 gives 1000, 3 gives 10000, 4 gives 2000, 5 gives 500, 6
      // gives 5000. Keys outside 2 to 6 return null, and iteration follows HashMap order.
      denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, thousand), TuplesKt.to(3, tenThousand), TuplesKt.to(4, twoThousand), TuplesKt.to(5, fiveHundred), TuplesKt.to(6, fiveThousand));
   }
}
