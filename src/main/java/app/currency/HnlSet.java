/*
 * Builds the one shared HNL currency set at class load, exposed as instance, from the keyed map
 * and classification setting in HnlDenominations.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class HnlSet extends CurrencySet {

   public static final HnlSet instance;

   public HnlSet() {
      // The map gives both its values, copied into a list, and itself; the region passed is
      // UsWest1Region.
      super(R.string.hnl_localname, CollectionsKt.toList(HnlDenominations.getDenominationsByKey().values()), false, StringTable.lookupString(-18374233896593L),
              HnlDenominations.getDenominationsByKey(),
              HnlDenominations.getClassificationConfig(),
              null, null,
              CurrencyRegion.UsWest1Region.instance, 192, null);
   }

   static {
      HnlSet set = new HnlSet();
      instance = set;
   }

}
