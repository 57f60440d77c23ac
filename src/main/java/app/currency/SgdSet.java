/*
 * Builds the one shared SGD currency set at class load, exposed as instance, from the map and
 * classification setting in SgdDenominations.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class SgdSet extends CurrencySet {

   public static final SgdSet instance;

   public SgdSet() {
     // The map is passed both as a list of its values and whole; the region is ApSoutheast1Region.
     super(R.string.sgd_localname, CollectionsKt.toList(SgdDenominations.getDenominationsByCode().values()),

              false, StringTable.lookupString(-14208115619473L),
              SgdDenominations.getDenominationsByCode(),
              SgdDenominations.getClassificationConfig(),

              null,
              null,

               CurrencyRegion.ApSoutheast1Region.instance, 192, null);

   }

   static {
      SgdSet set = new SgdSet();
      instance = set;
   }
}
