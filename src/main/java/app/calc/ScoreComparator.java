/*
 * Orders items by a score picked by kind, reading the stored source object cast to the type that
 * branch expects. Every branch compares right against left, so sorting yields the highest score
 * first. Kinds 0 to 2 score words from a frequency map, a predictor and usage counts. Kind 3
 * scores map entries by the total converted length of their values, and any other kind looks
 * scores up in a double array by index.
 */
package app.calc;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public final class ScoreComparator implements Comparator {
    public final int kind;
    public final Object source;

    @Override
    public final int compare(final Object left, final Object right) {
        switch (this.kind) {
            case 0: {
                final WordIndex index = (WordIndex) this.source;
                // A word missing from frequencies yields null, which is passed on to
                // compareValues as it is.
                final Double matchRaw = (Double) index.frequencies.get((String) right);
                Double hit = (Double) index.frequencies.get((String) left);
                // compareValues puts null before any value. Because the arguments are swapped, a
                // word missing from frequencies sorts after every word that has one.
                return ComparisonsKt.compareValues(matchRaw, hit);
            }
            case 1: {
                final InputController controller = (InputController) this.source;
                final Predictor predictor = controller.getComposer().dictionary;
                Float higher;
                float[] pScores;
                if (predictor != null) {
                    pScores = predictor.scoresFor((String) right);
                } else {
                    pScores = null;
                }
                if (pScores != null && pScores.length != 0) {
                    higher = pScores[0];
                } else {
                    // A missing predictor or an empty score array scores negative infinity, which
                    // places such words at the end.
                    higher = Float.NEGATIVE_INFINITY;
                }
                final Predictor pr = controller.getComposer().dictionary;
                float[] lScores;
                if (pr != null) {
                    lScores = pr.scoresFor((String) left);
                } else {
                    lScores = null;
                }
                Float lower;
                if (lScores != null && lScores.length != 0) {
                    lower = lScores[0];
                } else {
                    lower = Float.NEGATIVE_INFINITY;
                }
                return ComparisonsKt.compareValues(higher, lower);
            }
            case 2: {
                final UsageStats stats = (UsageStats) this.source;
                // The score is the sum of three usage counts; counts of 2, 0 and 1 give 3.
                final Long hitCount = (long) stats.count("qp", (String) right) + stats.count("e", (String) right) + stats.count("s", (String) right);
                Long noHitCount = (long) stats.count("qp", (String) left) + stats.count("e", (String) left) + stats.count("s", (String) left);
                return ComparisonsKt.compareValues(hitCount, noHitCount);
            }
            case 3: {
                final Function1 converter = (Function1) this.source;
                // Each entry's value must be an Iterable whose items the converter maps to
                // strings. An entry whose values convert to "ab" and "c" scores 3.
                final Iterator rightList = ((Iterable) ((Map.Entry) right).getValue()).iterator();
                var rightLength = 0;
                while (rightList.hasNext()) {
                    rightLength += ((String) converter.invoke(rightList.next())).length();
                }
                Integer rLength = rightLength;
                final Iterator leftList = ((Iterable) ((Map.Entry) left).getValue()).iterator();
                var leftLength = 0;
                while (leftList.hasNext()) {
                    leftLength += ((String) converter.invoke(leftList.next())).length();
                }
                return ComparisonsKt.compareValues(rLength, leftLength);
            }
            default: {
                final double[] fallbackScores = (double[]) this.source;
                // Items must be numbers usable as indices into the array; an out-of-range index
                // throws.
                return ComparisonsKt.compareValues(fallbackScores[((Number) right).intValue()], fallbackScores[((Number) left).intValue()]);
            }
        }
    }

    public ScoreComparator(final int kind, final Object obj) {
        super();
        this.kind = kind;
        this.source = obj;
    }

    public ScoreComparator() {
        // The no-argument form builds a kind 3 comparator with PinyinFunction.TIP_ZH as the
        // converter.
        this(3, PinyinFunction.TIP_ZH);
    }
}
