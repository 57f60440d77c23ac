/*
 * Builds the one shared MKD currency set at class load, exposed as instance, from the keyed map
 * and classification setting in MkdDenominations.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class MkdSet extends CurrencySet {
   public static final MkdSet instance;

   public MkdSet() {
      // The map supplies both a list of its values and itself; the region is EuCentral1Region, the
      // same one BamSet and ChfSet pass.
      super(R.string.mkd_localname, CollectionsKt.toList(MkdDenominations.getDenominationsByKey().values()), false, StringTable.lookupString(-14044906862225L),
              MkdDenominations.getDenominationsByKey(),
              MkdDenominations.getClassificationConfig(),

              null,
              null,
              CurrencyRegion.EuCentral1Region.instance, 192, null);


   }

   static {
      MkdSet set = new MkdSet();
      instance = set;
   }

}
