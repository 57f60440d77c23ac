/*
 * Builds the Ugandan shilling CurrencySet from UgxDenominations' code map and classifier settings,
 * a StringCipher string and the AfSouth1 region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class UgandanShillingSet extends CurrencySet {
   public static final UgandanShillingSet INSTANCE = new UgandanShillingSet();

   public UgandanShillingSet() {
      // Copies the note list from the map's values in HashMap iteration order, not in value order.
      super(R.string.ugx_localname, CollectionsKt.toList(UgxDenominations.getDenominationsByCode().values()), false,
            StringCipher.lookupString(-15921807570577L), UgxDenominations.getDenominationsByCode(), UgxDenominations.getClassifierConfig(), null, null,
            CurrencyRegion.AfSouth1Region.instance, 192, null);
   }
}
