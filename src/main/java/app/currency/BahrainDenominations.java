/*
 * Holds the Bahraini dinar note table: five Denomination constants from half a dinar to twenty, a
 * NeuralNetworkSetting and a map from integer codes to notes. The static initializer builds the
 * notes first and then the setting and the map, and the static getters return these same objects.
 * Vibration patterns rise with value, and the flag is true only for the half and one dinar notes.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.classification.NeuralNetworkSetting;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;
import com.valdanex.selrarex.sdk.recognition.currency.VibrationPattern;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class BahrainDenominations {
   public static final Denomination fiveDinar;
   public static final Denomination halfDinar;
   public static final Denomination oneDinar;
   /**
    * Codes run from 1 to 5 with none at 0; codes 3 and 4 are the 10 and 20 notes while 5 is the 5
    * note, and an absent code gets null from get.
    */
   public static final HashMap<Integer, Denomination> denominationsByCode;
   public static final Denomination tenDinar;
   public static final NeuralNetworkSetting classification;
   public static final Denomination twentyDinar;

   public static final Denomination getFiveDinar() {
      return fiveDinar;
   }

   public static final Denomination getTenDinar() {
      return tenDinar;
   }

   public static final Denomination getTwentyDinar() {
      return twentyDinar;
   }

   public static final Denomination getHalfDinar() {
      return halfDinar;
   }

   /**
    * Hands out the stored mutable map itself, typed as a raw HashMap.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final NeuralNetworkSetting getClassification() {
      return classification;
   }

   public static final Denomination getOneDinar() {
      return oneDinar;
   }

   static {
      // 0.5F is exact in binary floating point, so value comparisons on this note are not
      // disturbed by rounding.
      halfDinar = new Denomination(0.5F, VibrationPattern.FIRST, R.string.bhd_050_word, R.string.bhd_050_word_full, BahrainCurrency.instance, true);
      oneDinar = new Denomination(1.0F, VibrationPattern.SECOND, R.string.bhd_1_word, R.string.bhd_1_word_full, BahrainCurrency.instance, true);
      fiveDinar = new Denomination(5.0F, VibrationPattern.THIRD, R.string.bhd_5_word, R.string.bhd_5_word_full, BahrainCurrency.instance, false);
      tenDinar = new Denomination(10.0F, VibrationPattern.FOURTH, R.string.bhd_10_word, R.string.bhd_10_word_full, BahrainCurrency.instance, false);
      twentyDinar = new Denomination(20.0F, VibrationPattern.FIFTH, R.string.bhd_20_word, R.string.bhd_20_word_full, BahrainCurrency.instance, false);
      classification = new NeuralNetworkSetting(7, 224, 0.0F, 0, 0, 28);
      // Maps classifier output indices to denominations
      denominationsByCode = MapsKt.hashMapOf(new Pair[]{TuplesKt.to(1, halfDinar), TuplesKt.to(2, oneDinar), TuplesKt.to(3, tenDinar), TuplesKt.to(4, twentyDinar), TuplesKt.to(5, fiveDinar)});
   }
}
