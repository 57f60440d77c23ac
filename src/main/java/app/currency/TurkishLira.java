/*
 * Defines the Turkish lira Currency object from its localized name resource and a string looked up
 * in StringCipher.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class TurkishLira extends Currency {
   public static final TurkishLira INSTANCE = new TurkishLira();

   public TurkishLira() {
      super(R.string.try_localname, StringCipher.lookupString(-15419296396945L));
   }
}
