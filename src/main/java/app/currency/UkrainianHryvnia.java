/*
 * Defines the Ukrainian hryvnia Currency object, shared through INSTANCE, from a localized name
 * resource and a StringCipher string.
 */
package app.currency;

import com.valdanex.selrarex.sdk.R;
import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class UkrainianHryvnia extends Currency {
   public static final UkrainianHryvnia INSTANCE = new UkrainianHryvnia();

   public UkrainianHryvnia() {
      super(R.string.uah_localname, StringCipher.lookupString(-14933965092497L));
   }
}
