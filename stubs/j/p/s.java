// Stand-in for the obfuscated Kotlin stdlib class j.p.s (kotlin.collections.CollectionsKt):
// R(iterable) is toList, v(iterable, element) is contains.
package j.p;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class s {

    private s() {
    }

    public static <T> List<T> R(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }

    public static <T> boolean v(Iterable<? extends T> iterable, T element) {
        return CollectionsKt.contains(iterable, element);
    }
}
