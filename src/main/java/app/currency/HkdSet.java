package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

public final class HkdSet extends CurrencySet {

   public static final HkdSet instance;

   /**
    * Reading HkdDenominations runs its static block first, so the map and setting passed here are
    * filled. The map goes in twice.
    */
   public HkdSet() {
      super(R.string.hkd_localname, j.p.s.R(HkdDenominations.getDenominationsByKey().values()), false, StringTable.lookupString(-17102923576977L),
          HkdDenominations.getDenominationsByKey(),
          HkdDenominations.getClassificationConfig(),

          null,
          null,
          CurrencyRegion.ApEast1Region.INSTANCE, 192, null);

   }

   static {
      HkdSet set = new HkdSet();
      instance = set;
   }

}
