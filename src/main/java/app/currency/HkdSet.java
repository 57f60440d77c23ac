package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import kotlin.collections.CollectionsKt;

public final class HkdSet extends CurrencySet {

   public static final HkdSet instance;

   /**
    * Reading HongKongDenominations runs its static block first, so the map and setting passed here are
    * filled. The map goes in twice.
    */
   public HkdSet() {
      super(R.string.hkd_localname, CollectionsKt.toList(HongKongDenominations.getDenominationsByCode().values()), false, StringTable.lookupString(-17102923576977L),
          HongKongDenominations.getDenominationsByCode(),
          HongKongDenominations.getClassifierConfig(),

          null,
          null,
          CurrencyRegion.ApEast1Region.instance, 192, null);

   }

   static {
      HkdSet set = new HkdSet();
      instance = set;
   }

}
