/*
 * Wraps another comparator and settles its ties by comparing the entries' values or keys as
 * strings, so sorting entries of equal weight always gives the same order.
 */
package app.calc;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

/**
 * A comparator over map entries that breaks the ties of {@link #comparator}, so equal weights get
 * a fixed order: kind 2 by the entry's value (a syllable's pinyin), any other kind by its key (an
 * initial).
 */
public final class RankedComparator implements Comparator {
    public final Comparator comparator;
    public final int kind;

    public RankedComparator(Comparator comparator, int kind) {
        this.comparator = comparator;
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        int result = comparator.compare(first, second);
        // Only a zero from the wrapped comparator reaches the tie-break, so the wrapped order
        // always wins.
        if (result != 0) {
            return result;
        }
        if (kind == 2) {
            // compareValues puts null before any string, so an entry with a null value sorts first
            // among tied entries.
            return ComparisonsKt.compareValues((String) ((Map.Entry) first).getValue(), (String) ((Map.Entry) second).getValue());
        }
        return ComparisonsKt.compareValues((String) ((Map.Entry) first).getKey(), (String) ((Map.Entry) second).getKey());
    }
}
