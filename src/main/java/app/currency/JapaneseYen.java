/*
 * Keeps a static JapaneseYen instance, a Currency built from the jpy_localname resource and a
 * string from StringCipher.lookupString.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.Currency;

public final class JapaneseYen extends Currency {
   public static final JapaneseYen INSTANCE;

   static {
      INSTANCE = new JapaneseYen();
   }

   public JapaneseYen() {
      super(com.valdanex.selrarex.sdk.R.string.jpy_localname, StringCipher.lookupString(-14190935750289L));
   }
}
