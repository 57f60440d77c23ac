/*
 * Builds the Colombian peso CurrencySet from CopDenominations' code map and classifier settings, a
 * StringCipher string and the SaEast1 region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class ColombianPesoSet extends CurrencySet {
   public static final ColombianPesoSet INSTANCE = new ColombianPesoSet();

   public ColombianPesoSet() {
      // Copies the note list from the map's values in HashMap iteration order, not in value order.
      super(R.string.cop_localname, CollectionsKt.toList(CopDenominations.getDenominationsByCode().values()), false,
            StringCipher.lookupString(-15028454373009L), CopDenominations.getDenominationsByCode(), CopDenominations.getClassifierConfig(), null, null,
            CurrencyRegion.SaEast1Region.instance, 192, null);
   }
}
