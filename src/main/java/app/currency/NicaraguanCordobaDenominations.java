/*
 * Builds the seven Nicaraguan córdoba notes, from 10 to 1000, as shared Denomination constants
 * bound to the NioCurrency singleton, along with a classifier setting and a map from integer code
 * to note. The static block creates each object once, and the getters only read the resulting
 * fields. The map refers to those same objects, so lookups by code and by getter agree by
 * identity.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class NicaraguanCordobaDenominations {
   public static final Denomination tenCordoba;
   public static final Denomination twentyCordoba;
   public static final Denomination fiftyCordoba;
   public static final Denomination hundredCordoba;
   public static final Denomination twoHundredCordoba;
   public static final Denomination fiveHundredCordoba;
   public static final Denomination thousandCordoba;
   public static final NeuralNetworkSetting classifier;
   public static final HashMap<Integer, Denomination> denominationsByCode;

   static {
      NioCurrency currency = NioCurrency.instance;
      // Vibration patterns rise with value, from FIRST for 10 to SEVENTH for 1000. Only the 10 and
      // 20 notes pass true as the last argument.
      tenCordoba = new Denomination(10.0F, VibrationPattern.FIRST, R.string.nio_10_word, R.string.nio_10_word_full, currency, true);
      twentyCordoba = new Denomination(20.0F, VibrationPattern.SECOND, R.string.nio_20_word, R.string.nio_20_word_full, currency, true);
      fiftyCordoba = new Denomination(50.0F, VibrationPattern.THIRD, R.string.nio_50_word, R.string.nio_50_word_full, currency, false);
      hundredCordoba = new Denomination(100.0F, VibrationPattern.FOURTH, R.string.nio_100_word, R.string.nio_100_word_full, currency, false);
      twoHundredCordoba = new Denomination(200.0F, VibrationPattern.FIFTH, R.string.nio_200_word, R.string.nio_200_word_full, currency, false);
      fiveHundredCordoba = new Denomination(500.0F, VibrationPattern.SIXTH, R.string.nio_500_word, R.string.nio_500_word_full, currency, false);
      thousandCordoba = new Denomination(1000.0F, VibrationPattern.SEVENTH, R.string.nio_1000_word, R.string.nio_1000_word_full, currency, false);
      classifier = new NeuralNetworkSetting(9, 224, 0.0F, 0, 0, 28);
      // Codes 2 to 8 are not in value order: 2 is the 10 note, 3 the 100 note, 4 the 1000 note and
      // 7 the 50 note. A lookup of 0, 1 or above 8 returns null, and a duplicate key would keep
      // only the later pair.
      denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, tenCordoba), TuplesKt.to(3, hundredCordoba), TuplesKt.to(4, thousandCordoba), TuplesKt.to(5, twentyCordoba), TuplesKt.to(6, twoHundredCordoba), TuplesKt.to(7, fiftyCordoba), TuplesKt.to(8, fiveHundredCordoba));
   }

   public static final Denomination getTwoHundredCordoba() {
      return twoHundredCordoba;
   }

   public static final Denomination getThousandCordoba() {
      return thousandCordoba;
   }

   public static final Denomination getTwentyCordoba() {
      return twentyCordoba;
   }

   public static final Denomination getTenCordoba() {
      return tenCordoba;
   }

   /**
    * Returns the shared map itself under a raw type, so callers cast each value and any change
    * they make is visible everywhere.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getClassifier() {
      return classifier;
   }

   public static final Denomination getFiftyCordoba() {
      return fiftyCordoba;
   }

   public static final Denomination getFiveHundredCordoba() {
      return fiveHundredCordoba;
   }

   public static final Denomination getHundredCordoba() {
      return hundredCordoba;
   }
}
