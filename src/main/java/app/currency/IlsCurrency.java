/*
 * Defines a Currency subclass with one shared INSTANCE, built from the ils_localname resource and
 * a looked-up string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class IlsCurrency extends Currency {
   public static final IlsCurrency INSTANCE = new IlsCurrency();

   public IlsCurrency() {
      super(R.string.ils_localname, StringTable.lookupString(-17369211549329L));
   }
}
