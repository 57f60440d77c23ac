/*
 * Orders Denomination objects ascending by getValue, so comparing values 200 and 500 gives a
 * negative result.
 */
package app.currency;

import com.valdanex.selrarex.sdk.recognition.currency.Denomination;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

/** Comparator for comparing denominations by their values */
public final class DenominationComparator<T> implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        // Both arguments are cast, so passing anything other than a Denomination throws
        // ClassCastException.
        return ComparisonsKt.compareValues(((Denomination) a).getValue(), ((Denomination) b).getValue());
    }
}
