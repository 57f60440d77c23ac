/*
 * Creates the single shared PKR currency set when the class loads, held in instance and built from
 * the map and classification setting in PkrDenominations.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class PkrSet extends CurrencySet {

   public static final PkrSet instance;

   public PkrSet() {
      // The map is read twice, once for a list of its values and once whole; the region is
      // ApSouth1Region.
      super(R.string.pkr_localname, CollectionsKt.toList(PkrDenominations.getDenominationsByCode().values())
              , false, StringTable.lookupString(-16703491618449L), PkrDenominations.getDenominationsByCode(), PkrDenominations.getClassificationConfig(),
              null,
              null,
              CurrencyRegion.ApSouth1Region.instance, 192, null);

   }

   static {
      PkrSet set = new PkrSet();
      instance = set;
   }

}
