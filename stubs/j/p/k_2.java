// Stand-in for the obfuscated Kotlin stdlib class j.p.k_2 (kotlin.collections.CollectionsKt):
// h(array) is listOf(elements).
package j.p;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class k_2 {

    private k_2() {
    }

    @SafeVarargs
    public static <T> List<T> h(T... elements) {
        return CollectionsKt.listOf(elements);
    }
}
