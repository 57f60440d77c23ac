package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class BhdSet extends CurrencySet {

   public static final BhdSet instance;

   /**
    * Reading BahrainDenominations runs its static block first, so the map and setting passed here are
    * filled. The map goes in twice, as values and whole.
    */
   public BhdSet() {
      super(R.string.bhd_localname, CollectionsKt.toList(BahrainDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-13954712549009L),
              BahrainDenominations.getDenominationsByCode(),
              BahrainDenominations.getClassification(),

              null, null,
              CurrencyRegion.MeSouth1Region.instance, 192, null);


   }

   static {
      BhdSet set = new BhdSet();
      instance = set;
   }

}
