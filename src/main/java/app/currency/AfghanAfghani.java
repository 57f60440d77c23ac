/*
 * Keeps a static AfghanAfghani instance, a Currency built from the afn_localname resource and a
 * string from StringCipher.lookupString.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class AfghanAfghani extends Currency {
   public static final AfghanAfghani INSTANCE;

   static {
      INSTANCE = new AfghanAfghani();
   }

   public AfghanAfghani() {
      super(com.valdanex.selrarex.sdk.R.string.afn_localname, StringCipher.lookupString(-15672699467409L));
   }
}
