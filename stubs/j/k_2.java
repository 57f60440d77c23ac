// Stand-in for the obfuscated Kotlin stdlib class j.k_2 (kotlin.TuplesKt): a(a, b) makes a Pair.
package j;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class k_2 {

    private k_2() {
    }

    public static <A, B> Pair<A, B> a(A first, B second) {
        return TuplesKt.to(first, second);
    }
}
