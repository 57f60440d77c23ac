/*
 * Exposes as INSTANCE a currency set built from the CanadianDollarDenominations tables and
 * classifier, registered under the CaCentral1 region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class CadCurrencySet extends CurrencySet {
   public static final CadCurrencySet INSTANCE = new CadCurrencySet();

   public CadCurrencySet() {
      // Touching CanadianDollarDenominations here runs its static initializer first; the list
      // copies the map's values, so both hold the same Denomination objects.
      super(R.string.cad_localname, CollectionsKt.toList(CanadianDollarDenominations.getDenominationsByCode().values()), false, StringTable.getString(-17906082461329L), CanadianDollarDenominations.getDenominationsByCode(), CanadianDollarDenominations.getClassifier(), null, null, CurrencyRegion.CaCentral1Region.instance, 192, null);
   }
}
