// Stand-in for the obfuscated Timber facade r.a.a (timber.log.Timber as shrunk in the build), the
// same facade as app.logging.a under a second name: its tree is app.logging.a's tree, which hands
// every call on to the real timber.log.Timber; a = debug, b/c/d = error, f = info, g = warning.
package r.a;

public final class a {

    public static final a_2 a_4 = new a_2();

    private a() {
    }

    public static final class a_2 extends app.logging.a.a_2 {
    }
}
