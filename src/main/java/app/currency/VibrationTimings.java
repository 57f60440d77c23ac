/*
 * Holds three constant timing lists, built once at class load. The getters return the same shared
 * list instances.
 */
package app.currency;


import java.util.List;
import kotlin.collections.CollectionsKt;

public final class VibrationTimings {
    public static final List<Long> longTimings;
    public static final List<Integer> intTimings;
    public static final List<Long> shortLongTimings;

    public static final List getLongTimings() {
        return longTimings;
    }

    public static final List getIntTimings() {
        return intTimings;
    }

    public static final List getShortLongTimings() {
        return shortLongTimings;
    }

    static {
        // intTimings repeats 100, 0, 255, 0 seven times and ends on 100, for 29 values.
        // shortLongTimings repeats 100, 150 fourteen times and ends on 100, also 29 values.
        intTimings = CollectionsKt.listOf(new Integer[]{100, 0, 255, 0, 100, 0, 255, 0, 100, 0, 255, 0, 100, 0, 255, 0, 100, 0, 255, 0, 100, 0, 255, 0, 100, 0, 255, 0, 100});
        shortLongTimings = CollectionsKt.listOf(new Long[]{100L, 150L, 100L, 150L, 100L, 150L, 100L, 150L, 100L, 150L, 100L, 150L, 100L, 150L, 100L, 150L, 100L, 150L, 100L, 150L, 100L, 150L, 100L, 150L, 100L, 150L, 100L, 150L, 100L});
        // longTimings starts with an extra 0, then repeats 100, 150, 200, 150 seven times and ends
        // on 100, for 30 values.
        longTimings = CollectionsKt.listOf(new Long[]{0L, 100L, 150L, 200L, 150L, 100L, 150L, 200L, 150L, 100L, 150L, 200L, 150L, 100L, 150L, 200L, 150L, 100L, 150L, 200L, 150L, 100L, 150L, 200L, 150L, 100L, 150L, 200L, 150L, 100L});
    }
}
