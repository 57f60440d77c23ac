/*
 * Builds the Egyptian pound CurrencySet from EgpDenominations' code map and classifier settings, a
 * StringCipher string and the AfSouth1 region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class EgyptianPoundSet extends CurrencySet {
   public static final EgyptianPoundSet INSTANCE = new EgyptianPoundSet();

   public EgyptianPoundSet() {
      // Copies the note list from the map's values in HashMap iteration order, not in value order.
      super(R.string.egp_localname, CollectionsKt.toList(EgpDenominations.getDenominationsByCode().values()), false,
            StringCipher.lookupString(-16329829463697L), EgpDenominations.getDenominationsByCode(), EgpDenominations.getClassifierConfig(), null, null,
            CurrencyRegion.AfSouth1Region.instance, 192, null);
   }
}
