/*
 * Builds the one shared CHF currency set at class load, exposed as instance, from the map and
 * classification setting in ChfDenominations.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class ChfSet extends CurrencySet {

   public static final ChfSet instance;

   public ChfSet() {
      // The same map supplies both the list of its values and the map argument; the region is
      // EuCentral1Region.
      super(R.string.chf_localname, CollectionsKt.toList(ChfDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-13593935296145L),
              ChfDenominations.getDenominationsByCode(),
              ChfDenominations.getClassificationConfig(),
              null,
              null,
              CurrencyRegion.EuCentral1Region.instance, 192, null);

   }

   static {
      ChfSet set = new ChfSet();
      instance = set;
   }

}
