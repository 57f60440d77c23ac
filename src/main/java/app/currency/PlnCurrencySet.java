/*
 * Exposes as INSTANCE a currency set built from the PlnDenominations tables and config, registered
 * under the EuCentral1 region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class PlnCurrencySet extends CurrencySet {
   public static final PlnCurrencySet INSTANCE = new PlnCurrencySet();

   public PlnCurrencySet() {
      // The list copies the map's values, so list and map share the same Denomination objects, in
      // HashMap iteration order.
      super(R.string.pln_localname, CollectionsKt.toList(PlnDenominations.getDenominationsByCode().values()), false, StringTable.getString(-13624000067217L), PlnDenominations.getDenominationsByCode(), PlnDenominations.getConfig(), null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
   }
}
