/*
 * Success callback for LicenseManager2.activate: forwards the license ID emitted on the main
 * thread to the listener's onRegistrationSuccess and returns Unit.
 */
package app.currency;

import com.valdanex.selrarex.sdk.license.RegistrationListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RegistrationSuccessHandler extends Lambda<Unit> implements Function1<String, Unit> {
   public final RegistrationListener listener;

   @Override
   public final Unit invoke(String id) {
      this.listener.onRegistrationSuccess(id);
      return Unit.INSTANCE;
   }

   public RegistrationSuccessHandler(RegistrationListener listener) {
      super(1);
      this.listener = listener;
   }
}
