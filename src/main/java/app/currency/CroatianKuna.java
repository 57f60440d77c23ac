/*
 * Defines the Croatian kuna Currency object from its localized name resource and a string looked
 * up in StringCipher.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class CroatianKuna extends Currency {
   public static final CroatianKuna INSTANCE = new CroatianKuna();

   public CroatianKuna() {
      super(R.string.hrk_localname, StringCipher.lookupString(-18537442653841L));
   }
}
