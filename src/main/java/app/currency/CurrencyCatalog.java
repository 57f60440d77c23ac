/*
 * Flattens the currency groups a subclass supplies into one list of currency sets and looks sets
 * up by code. Subclasses provide getCurrencyGroups and defaultCurrencySet. The flat list, the
 * total denomination count and the set count are each worked out once, on first read, through
 * Kotlin lazies, and both counts are built on getCurrencySets. findCurrencySetByCode checks the
 * default set before scanning the list.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencyGroup;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class CurrencyCatalog {
   public final Lazy currencies;
   public final Lazy denominationCount;
   public final Lazy currencySetCount;

   /**
    * Only the lazy wrappers are created here and none of the blocks runs, so the abstract methods
    * are not called during construction and may rely on state the subclass sets up.
    */
   public CurrencyCatalog() {
      Lazy lazyValue = LazyKt.lazy(new Function0<List>() {
         public List invoke() {
            // Sets are appended group by group in the order getCurrencyGroups returns them; the
            // result is cached, so later changes to the groups are not seen.
            ArrayList currencySets = new ArrayList<>();
            Iterator<CurrencyGroup> iterator = CurrencyCatalog.this.getCurrencyGroups().iterator();
            while (iterator.hasNext()) {
               currencySets.addAll(iterator.next().getCurrencies());
            }
            return currencySets;
         }
      });
      this.currencies = lazyValue;
      lazyValue = LazyKt.lazy(new Function0<Integer>() {
         public Integer invoke() {
            Iterable currencySets = CurrencyCatalog.this.getCurrencySets();
            int sum = 0;

            Object element;
            // Adds up each set's denomination list size, for example 4 and 9 give 13; reading this
            // value forces the currencies lazy as well.
            for(Iterator iterator = currencySets.iterator(); iterator.hasNext(); sum += ((CurrencySet)element).getDenominations().size()) {
               element = iterator.next();
            }

            return sum;
         }
      });
      this.denominationCount = lazyValue;
      lazyValue = LazyKt.lazy(new Function0<Integer>() {
         public Integer invoke() {
            return CurrencyCatalog.this.getCurrencySets().size();
         }
      });
      this.currencySetCount = lazyValue;
   }

   public abstract List<CurrencyGroup> getCurrencyGroups();

   public abstract CurrencySet defaultCurrencySet();

   public final List<CurrencySet> getCurrencySets() {
      return (List)this.currencies.getValue();
   }

   /**
    * Returns defaultCurrencySet() when code equals its code exactly; otherwise returns the first
    * set in the flat list whose code matches ignoring case, or null.
    */
   public final CurrencySet findCurrencySetByCode(String code) {
      CurrencySet result;
      CurrencySet defaultSet = this.defaultCurrencySet();
      // The default is matched here with case and nulls compared as they are: if the default code
      // is "ABC" and the default is in no group, "abc" falls to the scan and yields null unless
      // another set has that code.
      if (!Intrinsics.areEqual(code, defaultSet != null ? defaultSet.getCode() : null)) {
         Iterable currencySets = this.getCurrencySets();
         Iterator iterator = currencySets.iterator();

         while(true) {
            if (!iterator.hasNext()) {
               result = null;
               break;
            }

            Object element = iterator.next();
            CurrencySet currencySet = (CurrencySet)element;
            // With duplicate codes, the first set in group order wins.
            if (StringsKt.equals(currencySet.getCode(), code, true)) {
               result = (CurrencySet)element;
               break;
            }
         }
      } else {
         result = this.defaultCurrencySet();
      }

      return result;
   }
}
