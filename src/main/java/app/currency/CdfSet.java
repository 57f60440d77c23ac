package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class CdfSet extends CurrencySet {
   public static final CdfSet instance;

   /**
    * Reading CongoleseFrancDenominations runs its static block first, so the map and setting passed here are
    * filled. The map goes in twice.
    */
   public CdfSet() {
      super(R.string.cdf_localname, CollectionsKt.toList(CongoleseFrancDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-13654064838289L),
              CongoleseFrancDenominations.getDenominationsByCode(),
              CongoleseFrancDenominations.getClassifier(),

      null,
      null,
              CurrencyRegion.AfSouth1Region.instance, 192, null);
   }

   static {
      CdfSet set = new CdfSet();
      instance = set;
   }

}
