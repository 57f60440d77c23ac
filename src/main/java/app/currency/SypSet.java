/*
 * Builds the one shared SYP currency set at class load, exposed as instance, from the map and
 * classifier setting in SypDenominations.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class SypSet extends CurrencySet {

   public static final SypSet instance;

   public SypSet() {
      // The map goes in as a list of its values and again whole; the region is MeSouth1Region, the
      // same one BhdSet passes.
      super(R.string.syp_localname, CollectionsKt.toList(SypDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-16046361622161L),
              SypDenominations.getDenominationsByCode(),
              SypDenominations.getClassifierConfig(),

              null,
              null,

              CurrencyRegion.MeSouth1Region.instance, 192, null);

   }

   static {
      SypSet set = new SypSet();
      instance = set;
   }

}
