/*
 * Builds the one shared BAM currency set at class load, exposed as instance, from the denomination
 * map and classifier that BamDenominations supplies.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class BamSet extends CurrencySet {

   public static final BamSet instance;

   public BamSet() {
      // The map is passed twice: its values copied into a list, then the map itself.
      super(R.string.bam_localname, CollectionsKt.toList(BamDenominations.getDenominationsByCode().values()), false,  StringTable.lookupString(-14332669671057L),
              BamDenominations.getDenominationsByCode(),
              BamDenominations.getClassifier(),
               null,
              null,
              CurrencyRegion.EuCentral1Region.instance, 192, null);

   }

   static {
      BamSet set = new BamSet();
      instance = set;
   }

}
