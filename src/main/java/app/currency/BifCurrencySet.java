/*
 * Registers the BurundiFrancDenominations notes as one shared CurrencySet INSTANCE tied to the
 * AfSouth1 region.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import kotlin.collections.CollectionsKt;

public final class BifCurrencySet extends CurrencySet {
   public static final BifCurrencySet INSTANCE = new BifCurrencySet();

   public BifCurrencySet() {
      // The list is copied now, so notes added to the map later appear only in the map argument.
      super(R.string.bif_localname, CollectionsKt.toList(BurundiFrancDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-16085016327825L), BurundiFrancDenominations.getDenominationsByCode(), BurundiFrancDenominations.getClassifierConfig(), null, null, CurrencyRegion.AfSouth1Region.instance, 192, null);
   }
}
