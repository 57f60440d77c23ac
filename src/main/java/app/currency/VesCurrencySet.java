/*
 * Registers the VesDenominations notes as one shared CurrencySet INSTANCE tied to the SaEast1
 * region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import kotlin.collections.CollectionsKt;

public final class VesCurrencySet extends CurrencySet {
   public static final VesCurrencySet INSTANCE = new VesCurrencySet();

   public VesCurrencySet() {
      // The list is copied now, so notes added to the map later appear only in the map argument.
      super(R.string.ves_localname, CollectionsKt.toList(VesDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-15230317835921L), VesDenominations.getDenominationsByCode(), VesDenominations.getClassifier(), null, null, CurrencyRegion.SaEast1Region.instance, 192, null);
   }
}
