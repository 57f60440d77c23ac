/*
 * Defines the Aruban florin Currency object from its localized name resource and a string looked
 * up in StringCipher.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class ArubanFlorin extends Currency {
   public static final ArubanFlorin INSTANCE = new ArubanFlorin();

   public ArubanFlorin() {
      super(R.string.awg_localname, StringCipher.lookupString(-17841657951889L));
   }
}
