/*
 * Builds the six Brazilian real notes as shared Denomination constants tied to the
 * BrazilianRealCurrency singleton, plus one classifier setting and a map from integer code to
 * note. The static block runs once, when the class is first used, and the getters only read the
 * fields it filled. The map holds the same objects, so a note fetched by getter and one fetched by
 * code are identical.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class BrazilianRealDenominations {
   public static final Denomination twoReal;
   public static final Denomination fiveReal;
   public static final Denomination tenReal;
   public static final Denomination twentyReal;
   public static final Denomination fiftyReal;
   public static final Denomination hundredReal;
   public static final NeuralNetworkSetting classifier;
   public static final HashMap<Integer, Denomination> denominationsByCode;

   static {
      BrazilianRealCurrency currency = BrazilianRealCurrency.instance;
      // Vibration patterns rise with face value, from FIRST for 2 to SIXTH for 100, and only the 2
      // and 5 notes pass true as the last argument.
      twoReal = new Denomination(2.0F, VibrationPattern.FIRST, R.string.brl_2_word, R.string.brl_2_word_full, currency, true);
      fiveReal = new Denomination(5.0F, VibrationPattern.SECOND, R.string.brl_5_word, R.string.brl_5_word_full, currency, true);
      tenReal = new Denomination(10.0F, VibrationPattern.THIRD, R.string.brl_10_word, R.string.brl_10_word_full, currency, false);
      twentyReal = new Denomination(20.0F, VibrationPattern.FOURTH, R.string.brl_20_word, R.string.brl_20_word_full, currency, false);
      fiftyReal = new Denomination(50.0F, VibrationPattern.FIFTH, R.string.brl_50_word, R.string.brl_50_word_full, currency, false);
      hundredReal = new Denomination(100.0F, VibrationPattern.SIXTH, R.string.brl_100_word, R.string.brl_100_word_full, currency, false);
      classifier = new NeuralNetworkSetting(8, 224, 0.0F, 0, 0, 28);
      // Codes 1 to 6 are not in value order: code 1 gives the 10 note and code 3 gives the 2 note.
      // HashMap.get returns null for 0 or any key above 6, and a repeated key would keep only its
      // later pair.
      denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(1, tenReal), TuplesKt.to(2, hundredReal), TuplesKt.to(3, twoReal), TuplesKt.to(4, twentyReal), TuplesKt.to(5, fiveReal), TuplesKt.to(6, fiftyReal));
   }

   public static final Denomination getFiveReal() {
      return fiveReal;
   }

   public static final Denomination getTwoReal() {
      return twoReal;
   }

   public static final Denomination getTwentyReal() {
      return twentyReal;
   }

   public static final Denomination getTenReal() {
      return tenReal;
   }

   /**
    * Returns the shared map itself under a raw type, so get yields Object and a change made by one
    * caller is seen by every other.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getClassifier() {
      return classifier;
   }

   public static final Denomination getFiftyReal() {
      return fiftyReal;
   }

   public static final Denomination getHundredReal() {
      return hundredReal;
   }
}
