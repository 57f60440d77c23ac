/*
 * Defines four JPY notes as shared Denomination objects, along with a neural network setting and a
 * key-to-note map, each set once in the static block. The getters return those fields, so the
 * first call runs the block.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class JpyDenominations {
   public static final Denomination jpy1000;
   public static final Denomination jpy2000;
   public static final Denomination jpy5000;
   public static final Denomination jpy10000;
   public static final NeuralNetworkSetting classificationConfig;
   public static final HashMap<Integer, Denomination> denominationsByKey;

   public static final Denomination getJpy1000() {
      return jpy1000;
   }

   public static final Denomination getJpy2000() {
      return jpy2000;
   }

   public static final Denomination getJpy5000() {
      return jpy5000;
   }

   public static final Denomination getJpy10000() {
      return jpy10000;
   }

   public static final NeuralNetworkSetting getClassificationConfig() {
      return classificationConfig;
   }

   public static final HashMap getDenominationsByKey() {
      return denominationsByKey;
   }

   static {
     // Notes are made in ascending value with patterns FIRST to FOURTH; only 1000 gets true as the
     // final argument.
     Denomination denomination = new Denomination(1000.0F, VibrationPattern.FIRST, R.string.jpy_1000_word, R.string.jpy_1000_word_full, JapaneseYen.INSTANCE, true);

      jpy1000 = denomination;


      denomination = new Denomination(2000.0F, VibrationPattern.SECOND, R.string.jpy_2000_word, R.string.jpy_2000_word_full, JapaneseYen.INSTANCE, false);
      jpy2000 = denomination;




      denomination = new Denomination(5000.0F, VibrationPattern.THIRD, R.string.jpy_5000_word, R.string.jpy_5000_word_full, JapaneseYen.INSTANCE, false);
      jpy5000 = denomination;

    denomination = new Denomination(10000.0F, VibrationPattern.FOURTH, R.string.jpy_10000_word, R.string.jpy_10000_word_full, JapaneseYen.INSTANCE, false);
      jpy10000 = denomination;

      // Uses the same literal arguments as the other denomination classes except the first, which
      // is 6 here.
      classificationConfig = new NeuralNetworkSetting(6, 224, 0.0F, 0, 0, 28);
      // Built after the four notes it reads. Keys start at 2, not 1 as in BynDenominations, and
      // follow the text order of the values: 2 is 1000, 3 is 10000, 4 is 2000 and 5 is 5000.
      denominationsByKey = MapsKt.hashMapOf(TuplesKt.to(2,  jpy1000), TuplesKt.to(3, jpy10000), TuplesKt.to(4, jpy2000), TuplesKt.to(5, jpy5000));
   }

}
