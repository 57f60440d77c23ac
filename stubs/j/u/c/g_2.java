// Stand-in for the obfuscated Kotlin stdlib class j.u.c.g_2 (kotlin.jvm.internal.DefaultConstructorMarker):
// the marker type of the extra argument of Kotlin's default-argument constructors; always passed as null.
package j.u.c;

public final class g_2 {

    private g_2() {
    }
}
