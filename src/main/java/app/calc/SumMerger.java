/*
 * As a merge function it gives a key's combined weight: merging 2.0 into an existing 1.5 stores
 * 3.5.
 */
package app.calc;

import java.util.function.BiFunction;

/** Adds two weights; the merge function of the frequency maps. Every kind sums. */
public final class SumMerger implements BiFunction<Double, Double, Double> {
    public final int kind;

    public SumMerger(int kind) {
        this.kind = kind;
    }

    @Override
    public final Double apply(Double first, Double second) {
        return first + second;
    }
}
