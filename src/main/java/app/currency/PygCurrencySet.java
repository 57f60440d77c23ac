/*
 * Exposes as INSTANCE a currency set built from the PygDenominations tables and classification
 * config, registered under the SaEast1 region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class PygCurrencySet extends CurrencySet {
   public static final PygCurrencySet INSTANCE = new PygCurrencySet();

   public PygCurrencySet() {
      // The list copies the map's values, so list and map share the same Denomination objects,
      // listed in HashMap iteration order.
      super(R.string.pyg_localname, CollectionsKt.toList(PygDenominations.getDenominationsByCode().values()), false, StringTable.getString(-13563870525073L), PygDenominations.getDenominationsByCode(), PygDenominations.getClassificationConfig(), null, null, CurrencyRegion.SaEast1Region.instance, 192, null);
   }
}
