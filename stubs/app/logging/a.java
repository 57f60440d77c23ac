// Stand-in for the obfuscated Timber facade app.logging.a (timber.log.Timber as shrunk in the build),
// still named by the licence code, which stays as it is: a_4 is the tree every call goes
// through, handed on to the real timber.log.Timber (com.jakewharton.timber:timber 4.7.1, classes
// taken from its .aar by the pom); a = debug, b/c/d = error, f = info, g = warning.
package app.logging;

import timber.log.Timber;

public final class a {

    public static final a_2 a_4 = new a_2();

    private a() {
    }

    public static class a_2 {

        public void a(String message, Object... args) {
            Timber.d(message, args);
        }

        public void b(Throwable t, String message, Object... args) {
            Timber.e(t, message, args);
        }

        public void c(String message, Object... args) {
            Timber.e(message, args);
        }

        public void d(Throwable t, String message, Object... args) {
            Timber.e(t, message, args);
        }

        public void f(String message, Object... args) {
            Timber.i(message, args);
        }

        public void g(Throwable t, String message, Object... args) {
            Timber.w(t, message, args);
        }
    }
}
