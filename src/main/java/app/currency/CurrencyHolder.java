/*
 * Keeps a static CurrencyHolder instance, a Currency built from the gbp_localname resource and a
 * string from StringCipher.lookupString.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class CurrencyHolder extends Currency {
   public static final CurrencyHolder INSTANCE;

   static {
      INSTANCE = new CurrencyHolder();
   }

   public CurrencyHolder() {
      super(com.valdanex.selrarex.sdk.R.string.gbp_localname, StringCipher.lookupString(-13860223268497L));
   }
}
