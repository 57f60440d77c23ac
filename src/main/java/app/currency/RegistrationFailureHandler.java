/*
 * Turns a registration failure into a listener call: LicenseManager2.activate subscribes with it,
 * and each Throwable is converted by RegistrationError.Companion.fromThrowable and passed to
 * onRegistrationFailed.
 */
package app.currency;

import com.valdanex.selrarex.sdk.license.RegistrationError;
import com.valdanex.selrarex.sdk.license.RegistrationListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RegistrationFailureHandler extends Lambda<Unit> implements Function1<Throwable, Unit> {
   public final RegistrationListener listener;

   @Override
   public final Unit invoke(Throwable e) {
      this.listener.onRegistrationFailed(RegistrationError.Companion.fromThrowable(e));
      return Unit.INSTANCE;
   }

   public RegistrationFailureHandler(RegistrationListener listener) {
      // The 1 passed up is the function's arity, one argument.
      super(1);
      this.listener = listener;
   }
}
