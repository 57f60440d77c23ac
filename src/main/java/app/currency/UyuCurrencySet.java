/*
 * Registers the UyuDenominations notes as one shared CurrencySet INSTANCE tied to the SaEast1
 * region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import kotlin.collections.CollectionsKt;

public final class UyuCurrencySet extends CurrencySet {
   public static final UyuCurrencySet INSTANCE = new UyuCurrencySet();

   public UyuCurrencySet() {
      // The list is copied now, so notes added to the map later appear only in the map argument.
      super(R.string.uyu_localname, CollectionsKt.toList(UyuDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-14998389601937L), UyuDenominations.getDenominationsByCode(), UyuDenominations.getClassifier(), null, null, CurrencyRegion.SaEast1Region.instance, 192, null);
   }
}
