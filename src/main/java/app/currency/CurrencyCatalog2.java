/*
 * Assembles the catalog of currency sets: nine groups, each pairing a region title resource with a
 * fixed list of shared set instances, plus a bulk set returned as the default. The constructor
 * builds every group, puts them in one fixed order, and keeps only groups whose currency list is
 * not empty; the two overrides just return those stored results. Reading each instance field first
 * initializes that set's class, so constructing the catalog initializes every listed set.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencyGroup;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;

public  class CurrencyCatalog2 extends CurrencyCatalog {

   /**
    * Returned by defaultCurrencySet; it holds BulkCurrencySet, which none of the nine groups
    * lists.
    */
   public final CurrencySet defaultCurrency;
   /**
    * Holds the non-empty groups in the order given at the end of the constructor; it is the
    * ArrayList built there, returned as is to every caller.
    */
   public final List<CurrencyGroup> groups;

   @Override
   public CurrencySet defaultCurrencySet() {
      return this.defaultCurrency;
   }

   @Override
   public List<CurrencyGroup> getCurrencyGroups() {
      return this.groups;
   }

   /**
    * All the work happens here; both fields are final, so each must be assigned exactly once
    * before the constructor ends.
    */
   public CurrencyCatalog2() {
      // EU group, ten sets. Each element is cast to CurrencySet and reached through its class's
      // own static field, named instance or INSTANCE as that class defines it.
      CurrencyGroup europeanCurrencies = new CurrencyGroup(R.string.region_eu, CollectionsKt.listOf(new CurrencySet[]{
              (CurrencySet)CzkCurrencySet.instance,
              (CurrencySet)DanishKroneSet.instance,
              (CurrencySet)EurCurrencySet.INSTANCE,

              (CurrencySet)HrkCurrencySet.INSTANCE,
              (CurrencySet)PlnCurrencySet.INSTANCE,
              (CurrencySet)HungarianForintSet.instance,

              (CurrencySet) BgnCurrencySet.instance,

              (CurrencySet)RomanianLeuSet.instance,
              (CurrencySet)SwedishKrona.INSTANCE,
              (CurrencySet)IrishPoundSet.instance


      }));

      // Other European sets, sixteen in all; the trailing comma after the last element is legal in
      // a Java array initializer.
      CurrencyGroup nonEuEuropeanCurrencies = new CurrencyGroup(
              R.string.region_europe,

              CollectionsKt.listOf(new CurrencySet[]{ (CurrencySet)UkrainianHryvniaSet.INSTANCE,

              (CurrencySet)ChfSet.instance,
              (CurrencySet)RsdCurrencySet.instance,
              (CurrencySet)RubCurrencySet.instance,
              (CurrencySet)NokCurrencySet.INSTANCE,

              (CurrencySet)BamSet.instance,
              (CurrencySet)IcelandicKronaSet.INSTANCE,
              (CurrencySet)TurkishLiraSet.instance,
              (CurrencySet)MoldovanLeu.INSTANCE,
              (CurrencySet)MkdSet.instance,
              (CurrencySet)ScpCurrencySet.instance,
              (CurrencySet)PrbCurrencySet.INSTANCE,
              (CurrencySet)BelarusianRubleCurrencySet.instance,
              (CurrencySet)AlbanianLekSet.instance,
              (CurrencySet)GbpCurrencySet.instance,
              (CurrencySet)AmdCurrencySet.INSTANCE ,




      }));


      // Twenty-three African sets, kept in the order written, since listOf preserves the array's
      // order.
      CurrencyGroup africanCurrencies = new CurrencyGroup(
              R.string.region_africa,  CollectionsKt.listOf(new CurrencySet[]{
              (CurrencySet)EgyptianPoundSet.INSTANCE,
              ( CurrencySet) LydCurrencySet.instance ,

              (CurrencySet)KesCurrencySet.instance,
              (CurrencySet)GhsCurrencySet.instance,
              (CurrencySet)TndCurrencySet.INSTANCE,

              (CurrencySet)ZarCurrencySet.instance,
              (CurrencySet) MadCurrencySet.instance,
              (CurrencySet)EtbCurrencySet.INSTANCE,

              (CurrencySet)NigerianNairaSet.instance,
              (CurrencySet)WestAfricanCfaSet.instance,
              (CurrencySet)ZambianKwachaCurrencySet.instance,

              (CurrencySet)UgandanShillingSet.INSTANCE,
              (CurrencySet) RwfCurrencySet.instance,
              (CurrencySet)MauritianRupeeSet.instance,

              (CurrencySet)KmfCurrencySet.instance,

              (CurrencySet)LrdCurrencySet.instance,
              (CurrencySet)DzdCurrencySet.INSTANCE,
              (CurrencySet) SdgCurrencySet.instance,
              
              (CurrencySet)SspCurrencySet.INSTANCE,
              (CurrencySet)CdfSet.instance,
              (CurrencySet)BifCurrencySet.INSTANCE,
              (CurrencySet)XafCurrencySet.INSTANCE,

              (CurrencySet) TzsCurrencySet.instance

      }));



      // Three sets under the North America title.
      CurrencyGroup northAmericanCurrencies = new CurrencyGroup(
              R.string.region_northamerica,

              CollectionsKt.listOf(new CurrencySet[]{
              (CurrencySet)UsdCurrencySet.INSTANCE,
              (CurrencySet)CadCurrencySet.INSTANCE,
              (CurrencySet)MxnCurrencySet.INSTANCE }));


      // Nine sets under the Central America title.
      CurrencyGroup centralAmericanCurrencies = new CurrencyGroup(
              R.string.region_centralamerica,

              CollectionsKt.listOf(new CurrencySet[]{
              (CurrencySet)HnlSet.instance,
              (CurrencySet)TrinidadAndTobagoDollar.instance,
              (CurrencySet)GuatemalanQuetzalSet.INSTANCE ,

              (CurrencySet)CostaRicanColonSet.INSTANCE,
              (CurrencySet)DominicanPesoSet.instance,
              (CurrencySet)NicaraguanCordobaSet.INSTANCE,

              (CurrencySet)JmdCurrencySet.instance,
              (CurrencySet)XcdCurrencySet.INSTANCE,
              (CurrencySet)ArubaCurrencySet.instance ,


      }));


      // Nine sets under the region_latinamerica title.
      CurrencyGroup southAmericanCurrencies = new CurrencyGroup(
              R.string.region_latinamerica,

              CollectionsKt.listOf(new CurrencySet[] {
              (CurrencySet)UyuCurrencySet.INSTANCE,
              (CurrencySet)ArsCurrencySet.INSTANCE,
              (CurrencySet)ColombianPesoSet.INSTANCE,
              (CurrencySet)BobCurrencySet.instance,
              (CurrencySet)BrlCurrencySet.instance,
              (CurrencySet)PygCurrencySet.INSTANCE,
              (CurrencySet)PenCurrencySet.instance,
              (CurrencySet)ClpCurrencySet.INSTANCE,
              (CurrencySet)VesCurrencySet.INSTANCE }));


      // Twenty Asian sets, among them PkrSet, HkdSet and SgdSet, whose constructors pass
      // ApSouth1Region, ApEast1Region and ApSoutheast1Region.
      CurrencyGroup asianCurrencies = new CurrencyGroup(
              R.string.region_asia,
              CollectionsKt.listOf(new CurrencySet[] {

              (CurrencySet) PkrSet.instance,

              (CurrencySet)IndonesianRupiahSet.INSTANCE,
              (CurrencySet)IndianRupeeSet.INSTANCE,
              (CurrencySet)JapaneseYenCurrencySet.instance ,

              (CurrencySet)ChineseYuanSet.instance ,
              (CurrencySet)HkdSet.instance,
              (CurrencySet)MyrCurrencySet.INSTANCE,

              (CurrencySet)PhpCurrencySet.instance,
              (CurrencySet)SgdSet.instance,
              (CurrencySet)VietnameseDongCurrencySet.instance,

              (CurrencySet)ThbCurrencySet.instance,
              (CurrencySet)KrwCurrencySet.INSTANCE,
              (CurrencySet)LkrCurrencySet.instance,

              (CurrencySet)TwdCurrencySet.instance,
              (CurrencySet)AfghanAfghaniSet.instance,
              (CurrencySet)NepaleseRupeeCurrencySet.instance,

              (CurrencySet)KztCurrencySet.instance,
              (CurrencySet)MntCurrencySet.INSTANCE,
              (CurrencySet)UzbekSomSet.INSTANCE,
              (CurrencySet)BhutaneseNgultrumSet.INSTANCE,


      }));


      // Thirteen sets, including BhdSet and SypSet, which both pass MeSouth1Region.
      CurrencyGroup middleEastCurrencies = new CurrencyGroup(
              R.string.region_middleeast,

                CollectionsKt.listOf(new CurrencySet[]{

                 (CurrencySet)IsraeliShekelSet.instance,

                 (CurrencySet)JodCurrencySet.instance,
                 (CurrencySet)LebanesePoundSet.instance,
                 (CurrencySet)SaudiRiyalSet.instance,

                 (CurrencySet)BhdSet.instance,
                 (CurrencySet)OmaniRialSet.instance,
                 (CurrencySet)IranianRialCurrencySet.instance,

                 (CurrencySet)QarCurrencySet.instance,
                 (CurrencySet)KwdCurrencySet.instance,
                 (CurrencySet)IqdCurrencySet.INSTANCE,

                 (CurrencySet)EmiratiDirhamSet.instance,


                (CurrencySet)SypSet.instance,

                 (CurrencySet)YemeniRialSet.INSTANCE,


      }));


      // Two sets, the smallest group.
      CurrencyGroup oceaniaCurrencies = new CurrencyGroup(
              R.string.region_oceania,

              CollectionsKt.listOf(new CurrencySet[]{
              (CurrencySet)AustralianDollar.INSTANCE,
              (CurrencySet)NewZealandDollarSet.INSTANCE}));

      // Assigned before filtering, but it depends on nothing the filter does, so the order between
      // the two steps does not matter.
      this.defaultCurrency = (CurrencySet)BulkCurrencySet.INSTANCE;


      // This order fixes the order of groups in the result, and the filter below keeps it.
      Iterable iterable = CollectionsKt.listOf(
              new CurrencyGroup[]{
                      europeanCurrencies, nonEuEuropeanCurrencies,
                      africanCurrencies,
                      northAmericanCurrencies,
                      centralAmericanCurrencies, southAmericanCurrencies,
                      asianCurrencies,
                      middleEastCurrencies, oceaniaCurrencies}
      );


      Iterable source = iterable;

      // A fresh ArrayList, so the stored list is separate from the listOf result and holds only
      // the groups that pass the test.
      Collection filtered = (Collection)(new ArrayList());

      Iterator iterator = source.iterator();

      while(iterator.hasNext()) {

         Object element = iterator.next();

         // Drops any group whose getCurrencies() list is empty, so a group left with no sets never
         // reaches callers.
         if (((CurrencyGroup)element).getCurrencies().isEmpty() == false) {

            filtered.add(element);
         }
      }

      iterable = (Iterable) filtered;

      // The raw cast is unchecked; it holds because filtered is always the ArrayList made above.
      this.groups = (List)iterable;
   }
}
