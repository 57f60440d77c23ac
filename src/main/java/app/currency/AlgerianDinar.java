/*
 * Defines the Algerian dinar Currency object from its localized name resource and a string looked
 * up in StringCipher.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class AlgerianDinar extends Currency {
   public static final AlgerianDinar INSTANCE = new AlgerianDinar();

   public AlgerianDinar() {
      super(R.string.dzd_localname, StringCipher.lookupString(-17163053119121L));
   }
}
