/*
 * Builds the Indonesian rupiah CurrencySet from IdrDenominations' keyed map and classifier, a
 * StringCipher string and the ApSoutheast1 region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class IndonesianRupiahSet extends CurrencySet {
   public static final IndonesianRupiahSet INSTANCE = new IndonesianRupiahSet();

   public IndonesianRupiahSet() {
      // Copies the note list from the map's values in HashMap iteration order, not in value order.
      super(R.string.idr_localname, CollectionsKt.toList(IdrDenominations.getDenominationsByKey().values()), false,
            StringCipher.lookupString(-18442953373329L), IdrDenominations.getDenominationsByKey(), IdrDenominations.getClassifier(), null, null,
            CurrencyRegion.ApSoutheast1Region.instance, 192, null);
   }
}
