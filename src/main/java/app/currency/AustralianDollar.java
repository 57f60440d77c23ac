/*
 * Keeps a static AustralianDollar instance, a CurrencySet fed by AudDenominations' code map, its
 * classification config and the ApSoutheast2Region region; building it first initializes
 * AudDenominations if that has not happened yet.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class AustralianDollar extends CurrencySet {
   public static final AustralianDollar INSTANCE;

   static {
      INSTANCE = new AustralianDollar();
   }

   public AustralianDollar() {
      // The list is copied from the map's values, so its order is HashMap iteration order, not
      // face-value order.
      super(com.valdanex.selrarex.sdk.R.string.aud_localname, CollectionsKt.toList(AudDenominations.getDenominationsByCode().values()), false,
            StringCipher.lookupString(-15573915219601L), AudDenominations.getDenominationsByCode(), AudDenominations.getClassificationConfig(), null, null, CurrencyRegion.ApSoutheast2Region.instance, 192, null);
   }
}
