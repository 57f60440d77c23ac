/*
 * Builds the six Yemeni rial notes, from 50 to 1000 and including a 250 note, as shared
 * Denomination constants tied to the YerCurrency singleton, plus a classifier setting and a map
 * from integer code to note. The static block fills every field once, on first use of the class.
 * The getters and the map return the same instances, so a note found by code is identical to the
 * getter's result.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class YemeniRialDenominations {
   public static final Denomination fiftyRial;
   public static final Denomination hundredRial;
   public static final Denomination twoHundredRial;
   public static final Denomination twoFiftyRial;
   public static final Denomination fiveHundredRial;
   public static final Denomination thousandRial;
   public static final NeuralNetworkSetting classifier;
   public static final HashMap<Integer, Denomination> denominationsByCode;

   static {
      YerCurrency currency = YerCurrency.instance;
      // Patterns rise with face value, from FIRST for 50 to SIXTH for 1000. Only the 50 and 100
      // notes pass true as the last argument.
      fiftyRial = new Denomination(50.0F, VibrationPattern.FIRST, R.string.yer_50_word, R.string.yer_50_word_full, currency, true);
      hundredRial = new Denomination(100.0F, VibrationPattern.SECOND, R.string.yer_100_word, R.string.yer_100_word_full, currency, true);
      twoHundredRial = new Denomination(200.0F, VibrationPattern.THIRD, R.string.yer_200_word, R.string.yer_200_word_full, currency, false);
      twoFiftyRial = new Denomination(250.0F, VibrationPattern.FOURTH, R.string.yer_250_word, R.string.yer_250_word_full, currency, false);
      fiveHundredRial = new Denomination(500.0F, VibrationPattern.FIFTH, R.string.yer_500_word, R.string.yer_500_word_full, currency, false);
      thousandRial = new Denomination(1000.0F, VibrationPattern.SIXTH, R.string.yer_1000_word, R.string.yer_1000_word_full, currency, false);
      classifier = new NeuralNetworkSetting(8, 224, 0.0F, 0, 0, 28);
      // Codes 2 to 7 do not follow value: 2 is the 100 note, 3 the 1000 note, 5 the 250 note and 6
      // the 50 note. Looking up 0, 1 or any key above 7 returns null, and a repeated key would
      // keep only its later pair.
      denominationsByCode = MapsKt.hashMapOf(TuplesKt.to(2, hundredRial), TuplesKt.to(3, thousandRial), TuplesKt.to(4, twoHundredRial), TuplesKt.to(5, twoFiftyRial), TuplesKt.to(6, fiftyRial), TuplesKt.to(7, fiveHundredRial));
   }

   public static final Denomination getFiftyRial() {
      return fiftyRial;
   }

   public static final Denomination getTwoHundredRial() {
      return twoHundredRial;
   }

   public static final Denomination getTwoFiftyRial() {
      return twoFiftyRial;
   }

   public static final Denomination getHundredRial() {
      return hundredRial;
   }

   /**
    * Hands out the shared map under a raw type, so values need a cast and a change by one caller
    * affects all the others.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getClassifier() {
      return classifier;
   }

   public static final Denomination getFiveHundredRial() {
      return fiveHundredRial;
   }

   public static final Denomination getThousandRial() {
      return thousandRial;
   }
}
