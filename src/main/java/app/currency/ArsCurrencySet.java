/*
 * Exposes as INSTANCE a currency set built from the ArsDenominations tables and classifier,
 * registered under the SaEast1 region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class ArsCurrencySet extends CurrencySet {
   public static final ArsCurrencySet INSTANCE = new ArsCurrencySet();

   public ArsCurrencySet() {
      // The list is a new copy of the map's values, so list and map hold the same Denomination
      // objects, listed in HashMap iteration order.
      super(R.string.ars_localname, CollectionsKt.toList(ArsDenominations.getDenominationsByCode().values()), false, StringTable.getString(-16664836912785L), ArsDenominations.getDenominationsByCode(), ArsDenominations.getClassifier(), null, null, CurrencyRegion.SaEast1Region.instance, 192, null);
   }
}
