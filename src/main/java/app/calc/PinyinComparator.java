package app.calc;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

/**
 * Orders candidate lists by the position in {@code target} of the first letter of their first label,
 * with 'ü' looked up as 'v'. Every kind compares the same way.
 */
public final class PinyinComparator implements Comparator
{
    public final int kind;
    public final String target;

    public PinyinComparator(String target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final int compare(Object candsA, Object candsB) {
        final Label labelA = (Label) CollectionsKt.firstOrNull((List) candsA);
        // An empty list, or a first label with no text, sorts by where ' ' falls in target.
        char headsA = ' ';
        if (labelA != null && labelA.text != null) {
            final Character firstA = StringsKt.firstOrNull(labelA.text);
            if (firstA != null)
                headsA = firstA;
        }
        final Label labelB = (Label) CollectionsKt.firstOrNull((List) candsB);
        char headsB = ' ';
        if (labelB != null && labelB.text != null) {
            final Character firstB = StringsKt.firstOrNull(labelB.text);
            if (firstB != null)
                headsB = firstB;
        }
        // 'ü' is looked up as 'v', so it sorts wherever 'v' appears in target.
        final char headsA2 = headsA == 'ü' ? 'v' : headsA;
        final char headsB2 = headsB == 'ü' ? 'v' : headsB;
        final Integer indexA = StringsKt.indexOf(target, headsA2, 0, false);
        return ComparisonsKt.compareValues(indexA, StringsKt.indexOf(target, headsB2, 0, false));
    }
}
