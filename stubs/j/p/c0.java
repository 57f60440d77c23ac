// Stand-in for the obfuscated Kotlin stdlib class j.p.c0 (kotlin.collections.MapsKt):
// e(pairs) is hashMapOf.
package j.p;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class c0 {

    private c0() {
    }

    @SafeVarargs
    public static <K, V> HashMap<K, V> e(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.hashMapOf(pairs);
    }
}
