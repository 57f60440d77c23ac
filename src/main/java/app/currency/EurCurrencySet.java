/*
 * Registers the EurDenominations notes as one shared CurrencySet INSTANCE tied to the EuCentral1
 * region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import kotlin.collections.CollectionsKt;

public final class EurCurrencySet extends CurrencySet {
   public static final EurCurrencySet INSTANCE = new EurCurrencySet();

   public EurCurrencySet() {
      // The list is copied now, so notes added to the map later appear only in the map argument.
      super(R.string.eur_localname, CollectionsKt.toList(EurDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-18073586185873L), EurDenominations.getDenominationsByCode(), EurDenominations.getClassifier(), null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
   }
}
