/*
 * Function object that LicenseManager2 uses as the error callback of bundle-ID verification: it
 * passes the throwable and a fixed message to a.a_4.b and returns Unit.
 */
package app.currency;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.logging.a;

public final class BundleVerificationErrorLogger extends Lambda<Unit> implements Function1<Throwable, Unit> {
   public static final BundleVerificationErrorLogger INSTANCE = new BundleVerificationErrorLogger();

   @Override
   public final Unit invoke(Throwable e) {
      String message = "Cannot verify bundle ID.";
      a.a_4.b(e, message);
      return Unit.INSTANCE;
   }

   public BundleVerificationErrorLogger() {
      // The 1 passed up is the function's arity, one argument.
      super(1);
   }
}
