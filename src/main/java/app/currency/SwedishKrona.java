/*
 * Keeps a static SwedishKrona instance, a CurrencySet fed by SwedishDenominations' code map, its
 * classifier config and the EuCentral1Region region; building it first initializes
 * SwedishDenominations if that has not happened yet.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class SwedishKrona extends CurrencySet {
   public static final SwedishKrona INSTANCE;

   static {
      INSTANCE = new SwedishKrona();
   }

   public SwedishKrona() {
      // The list is copied from the map's values, so its order is HashMap iteration order, not
      // face-value order.
      super(com.valdanex.selrarex.sdk.R.string.sek_localname, CollectionsKt.toList(SwedishDenominations.getDenominationsByCode().values()), false,
            StringCipher.lookupString(-16858110441105L), SwedishDenominations.getDenominationsByCode(), SwedishDenominations.getClassifierConfig(), null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
   }
}
