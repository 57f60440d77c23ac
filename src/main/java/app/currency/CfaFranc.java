/*
 * Keeps a static CfaFranc instance, a Currency built from the xaf_localname resource and a string
 * from StringCipher.lookupString.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class CfaFranc extends Currency {
   public static final CfaFranc INSTANCE;

   static {
      INSTANCE = new CfaFranc();
   }

   public CfaFranc() {
      super(com.valdanex.selrarex.sdk.R.string.xaf_localname, StringCipher.lookupString(-14981209732753L));
   }
}
