/*
 * Defines the Mexican peso Currency object from its localized name resource and a string looked up
 * in StringCipher.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class MexicanPeso extends Currency {
   public static final MexicanPeso INSTANCE = new MexicanPeso();

   public MexicanPeso() {
      super(R.string.mxn_localname, StringCipher.lookupString(-14092151502481L));
   }
}
