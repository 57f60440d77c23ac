/*
 * Builds the eight Indian rupee notes, from 5 to 2000, as shared Denomination constants tied to
 * the InrCurrency singleton, plus a classifier setting and a map from integer code to note. The
 * static block runs once, when the class is first touched. The getters and the map then hand out
 * the same instances, so a note found by code is the very object a getter returns.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class IndianRupeeDenominations {
   public static final Denomination fiveRupee;
   public static final Denomination tenRupee;
   public static final Denomination twentyRupee;
   public static final Denomination fiftyRupee;
   public static final Denomination hundredRupee;
   public static final Denomination twoHundredRupee;
   public static final Denomination fiveHundredRupee;
   public static final Denomination twoThousandRupee;
   public static final NeuralNetworkSetting classifier;
   public static final HashMap<Integer, Denomination> denominationsByCode;

   static {
      InrCurrency currency = InrCurrency.instance;
      // Patterns go up with face value, from FIRST for 5 to EIGHT for 2000. The first three notes
      // (5, 10 and 20) pass true as the last argument, and the rest pass false.
      fiveRupee = new Denomination(5.0F, VibrationPattern.FIRST, R.string.inr_5_word, R.string.inr_5_word_full, currency, true);
      tenRupee = new Denomination(10.0F, VibrationPattern.SECOND, R.string.inr_10_word, R.string.inr_10_word_full, currency, true);
      twentyRupee = new Denomination(20.0F, VibrationPattern.THIRD, R.string.inr_20_word, R.string.inr_20_word_full, currency, true);
      fiftyRupee = new Denomination(50.0F, VibrationPattern.FOURTH, R.string.inr_50_word, R.string.inr_50_word_full, currency, false);
      hundredRupee = new Denomination(100.0F, VibrationPattern.FIFTH, R.string.inr_100_word, R.string.inr_100_word_full, currency, false);
      twoHundredRupee = new Denomination(200.0F, VibrationPattern.SIXTH, R.string.inr_200_word, R.string.inr_200_word_full, currency, false);
      fiveHundredRupee = new Denomination(500.0F, VibrationPattern.SEVENTH, R.string.inr_500_word, R.string.inr_500_word_full, currency, false);
      twoThousandRupee = new Denomination(2000.0F, VibrationPattern.EIGHT, R.string.inr_2000_word, R.string.inr_2000_word_full, currency, false);
      classifier = new NeuralNetworkSetting(10, 224, 0.0F, 0, 0, 28);
      // The pairs are listed out of key order, but hashMapOf only cares about keys. Codes cover 2
      // to 9: 2 is the 10 note, 6 the 2000 note and 7 the 5 note. Looking up 0, 1 or anything
      // above 9 returns null, and a repeated key would overwrite the earlier pair.
      denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(3, hundredRupee), TuplesKt.to(6, twoThousandRupee), TuplesKt.to(8, fiftyRupee), TuplesKt.to(9, fiveHundredRupee), TuplesKt.to(7, fiveRupee), TuplesKt.to(4, twentyRupee), TuplesKt.to(2, tenRupee), TuplesKt.to(5, twoHundredRupee));
   }

   public static final Denomination getFiveHundredRupee() {
      return fiveHundredRupee;
   }

   public static final Denomination getTwoThousandRupee() {
      return twoThousandRupee;
   }

   public static final Denomination getTwentyRupee() {
      return twentyRupee;
   }

   public static final Denomination getTwoHundredRupee() {
      return twoHundredRupee;
   }

   public static final Denomination getTenRupee() {
      return tenRupee;
   }

   /**
    * Exposes the shared map under a raw type, not a copy, so values come back as Object and edits
    * reach every reader.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getClassifier() {
      return classifier;
   }

   public static final Denomination getFiveRupee() {
      return fiveRupee;
   }

   public static final Denomination getFiftyRupee() {
      return fiftyRupee;
   }

   public static final Denomination getHundredRupee() {
      return hundredRupee;
   }
}
