/*
 * Returns an anniversary's day as the sort key. Every kind does the same, and an item that is not
 * an Anniversary throws ClassCastException.
 */
package app.calc;

import java.util.function.Function;

/**
 * A sort key taken from a list item. Kind 0 is an anniversary's day of the month, the tie-break
 * after KindComparator(0)'s month.
 */
public final class SortKeySelector implements Function<Object, Comparable> {
    public final int kind;

    public SortKeySelector(int kind) {
        this.kind = kind;
    }

    @Override
    public Comparable apply(Object item) {
        return ((Anniversary) item).day;
    }
}
