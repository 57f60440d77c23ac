/*
 * Registers the Trinidad and Tobago dollar as a CurrencySet singleton, built from the shared map
 * and classifier in TtdDenominations and created once in the static block.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class TrinidadAndTobagoDollar extends CurrencySet {
   public static final TrinidadAndTobagoDollar instance;

   /**
    * The note list is copied from the map's values in HashMap iteration order, which sorts by
    * neither value nor code.
    */
   public TrinidadAndTobagoDollar() {
      // 192 flags the two null arguments as defaulted
      super(R.string.ttd_localname, CollectionsKt.toList(TtdDenominations.getDenominationsByCode().values()), false, StringLookup.lookupString(-13718489347729L), TtdDenominations.getDenominationsByCode(), TtdDenominations.getClassifier(), null, null, CurrencyRegion.UsWest1Region.instance, 192, null);
   }

   static {
      instance = new TrinidadAndTobagoDollar();
   }
}
