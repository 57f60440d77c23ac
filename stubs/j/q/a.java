// Stand-in for the obfuscated Kotlin stdlib class j.q.a (kotlin.comparisons.ComparisonsKt):
// a(a, b) is compareValues.
package j.q;

import kotlin.comparisons.ComparisonsKt;

public final class a {

    private a() {
    }

    public static <T extends Comparable<?>> int a(T first, T second) {
        return ComparisonsKt.compareValues(first, second);
    }
}
