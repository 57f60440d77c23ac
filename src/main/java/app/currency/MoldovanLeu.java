/*
 * Keeps a static MoldovanLeu instance, a CurrencySet fed by MoldovanDenominations' code map, its
 * classifier config and the EuCentral1Region region; building it first initializes
 * MoldovanDenominations if that has not happened yet.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class MoldovanLeu extends CurrencySet {
   public static final MoldovanLeu INSTANCE;

   static {
      INSTANCE = new MoldovanLeu();
   }

   public MoldovanLeu() {
      // The list is copied from the map's values, so its order is HashMap iteration order, not
      // face-value order.
      super(com.valdanex.selrarex.sdk.R.string.mdl_localname, CollectionsKt.toList(MoldovanDenominations.getDenominationsByCode().values()), false,
            StringCipher.lookupString(-14903900321425L), MoldovanDenominations.getDenominationsByCode(), MoldovanDenominations.getClassifierConfig(), null, null, CurrencyRegion.EuCentral1Region.instance, 192, null);
   }
}
