/*
 * Builds, once at class load, four pound Denominations with vibration patterns and name resources,
 * a classifier setting and a map from integer code to Denomination. The map also carries five
 * ScpDenominations entries, so a set built from it covers both tables.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class GbpDenominations {
   public static final Denomination five;
   public static final Denomination ten;
   public static final Denomination twenty;
   public static final Denomination fifty;
   public static final NeuralNetworkSetting config;
   public static final HashMap<Integer, Denomination> denominationsByCode;

   public static final Denomination getFive() {
      return five;
   }

   public static final Denomination getTen() {
      return ten;
   }

   public static final Denomination getTwenty() {
      return twenty;
   }

   public static final Denomination getFifty() {
      return fifty;
   }

   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getConfig() {
      return config;
   }

   static {
      // The notes must exist before the map below reads them, or it would hold nulls. Patterns
      // rise with value, FIRST for 5 up to FOURTH for 50; only 5 passes true last.
      Denomination denomination = new Denomination(5.0F, VibrationPattern.FIRST, R.string.gbp_5_word, R.string.gbp_5_word_full, CurrencyHolder.INSTANCE, true);
      five = denomination;
      denomination = new Denomination(10.0F, VibrationPattern.SECOND, R.string.gbp_10_word, R.string.gbp_10_word_full, CurrencyHolder.INSTANCE, false);
      ten = denomination;
      denomination = new Denomination(20.0F, VibrationPattern.THIRD, R.string.gbp_20_word, R.string.gbp_20_word_full, CurrencyHolder.INSTANCE, false);
      twenty = denomination;
      denomination = new Denomination(50.0F, VibrationPattern.FOURTH, R.string.gbp_50_word, R.string.gbp_50_word_full, CurrencyHolder.INSTANCE, false);
      fifty = denomination;
      // The first argument, 11, is one above the largest map key, 10.
      config = new NeuralNetworkSetting(11, 224, 0.0F, 0, 0, 28);
      // Keys 2 to 5 are not in value order (4 gives the 5 note); 6 to 10 are ScpDenominations
      // fields. Keys 0, 1 or above 10 return null.
      denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, ten), TuplesKt.to(3, twenty), TuplesKt.to(4, five), TuplesKt.to(5, fifty), TuplesKt.to(6, ScpDenominations.ten), TuplesKt.to(7, ScpDenominations.hundred), TuplesKt.to(8, ScpDenominations.twenty), TuplesKt.to(9, ScpDenominations.five), TuplesKt.to(10, ScpDenominations.fifty));
   }
}
