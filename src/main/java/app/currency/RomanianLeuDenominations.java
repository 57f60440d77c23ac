/*
 * Holds the Romanian leu note table: eight Denomination constants, a NeuralNetworkSetting and a
 * map from integer codes to notes. Two of the notes, tenLei and tenLeiVariant, share the value 10
 * and both name resources and differ only in vibration pattern, so a 10 leu note can come back
 * from two different codes. The static initializer builds all the notes before the map, and the
 * static getters return those same objects.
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

public final class RomanianLeuDenominations {
   public static final Denomination oneLei;
   public static final Denomination fiveLei;
   public static final Denomination hundredLei;
   /**
    * Codes run from 2 to 9 with 0 and 1 absent; code 3 gives tenLei, code 5 gives tenLeiVariant
    * and code 7 gives the 5 note. An absent code gets null from get.
    */
   public static final HashMap<Integer, Denomination> denominationsByCode;
   public static final Denomination tenLeiVariant;
   public static final NeuralNetworkSetting classification;
   public static final Denomination tenLei;
   public static final Denomination twoHundredLei;
   public static final Denomination fiftyLei;
   public static final Denomination fiveHundredLei;

   public static final Denomination getOneLei() {
      return oneLei;
   }

   public static final Denomination getFiveLei() {
      return fiveLei;
   }

   public static final Denomination getHundredLei() {
      return hundredLei;
   }

   public static final Denomination getTenLeiVariant() {
      return tenLeiVariant;
   }

   public static final Denomination getTenLei() {
      return tenLei;
   }

   public static final Denomination getTwoHundredLei() {
      return twoHundredLei;
   }

   /**
    * Returns the stored map itself as a raw HashMap, so callers iterate its values, including both
    * 10 leu entries.
    */
   public static final HashMap getDenominationsByCode() {
      return denominationsByCode;
   }

   public static final Denomination getFiftyLei() {
      return fiftyLei;
   }

   public static final NeuralNetworkSetting getClassification() {
      return classification;
   }

   public static final Denomination getFiveHundredLei() {
      return fiveHundredLei;
   }

   static {
      oneLei = new Denomination(1.0F, VibrationPattern.FIRST, R.string.ron_1_word, R.string.ron_1_word_full, RonCurrency.INSTANCE, true);
      fiveLei = new Denomination(5.0F, VibrationPattern.SECOND, R.string.ron_5_word, R.string.ron_5_word_full, RonCurrency.INSTANCE, true);
      // The flag is true for the 1, 5 and both 10 leu notes, and false from 50 upward.
      tenLei = new Denomination(10.0F, VibrationPattern.THIRD, R.string.ron_10_word, R.string.ron_10_word_full, RonCurrency.INSTANCE, true);
      // This is built as a separate object, so code that tells notes apart by reference sees two
      // 10 leu notes, while code that compares value or names sees one.
      tenLeiVariant = new Denomination(10.0F, VibrationPattern.FOURTH, R.string.ron_10_word, R.string.ron_10_word_full, RonCurrency.INSTANCE, true);
      fiftyLei = new Denomination(50.0F, VibrationPattern.FIFTH, R.string.ron_50_word, R.string.ron_50_word_full, RonCurrency.INSTANCE, false);
      hundredLei = new Denomination(100.0F, VibrationPattern.SIXTH, R.string.ron_100_word, R.string.ron_100_word_full, RonCurrency.INSTANCE, false);
      twoHundredLei = new Denomination(200.0F, VibrationPattern.SEVENTH, R.string.ron_200_word, R.string.ron_200_word_full, RonCurrency.INSTANCE, false);
      fiveHundredLei = new Denomination(500.0F, VibrationPattern.EIGHT, R.string.ron_500_word, R.string.ron_500_word_full, RonCurrency.INSTANCE, false);
      classification = new NeuralNetworkSetting(10, 224, 0.0F, 0, 0, 28);
      // Maps classifier output indices to denominations
      denominationsByCode = MapsKt.hashMapOf(new Pair[]{TuplesKt.to(2, oneLei), TuplesKt.to(3, tenLei), TuplesKt.to(4, hundredLei), TuplesKt.to(5, tenLeiVariant), TuplesKt.to(6, twoHundredLei), TuplesKt.to(7, fiveLei), TuplesKt.to(8, fiftyLei), TuplesKt.to(9, fiveHundredLei)});
   }
}
