/*
 * Exposes as INSTANCE a currency set built from the XafDenominations tables and classifier,
 * registered under the AfSouth1 region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class XafCurrencySet extends CurrencySet {
   public static final XafCurrencySet INSTANCE = new XafCurrencySet();

   public XafCurrencySet() {
      // The list copies the values of getDenominationsByKey, so list and map share the same
      // Denomination objects.
      super(R.string.xaf_localname, CollectionsKt.toList(XafDenominations.getDenominationsByKey().values()), false, StringTable.getString(-15294742345361L), XafDenominations.getDenominationsByKey(), XafDenominations.getClassifier(), null, null, CurrencyRegion.AfSouth1Region.instance, 192, null);
   }
}
