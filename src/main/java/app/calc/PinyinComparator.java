package app.calc;

import java.util.Comparator;
import java.util.List;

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
        final Label labelA = (Label) h.j_2.b0((List) candsA);
        // An empty list, or a first label with no text, sorts by where ' ' falls in target.
        char headsA = ' ';
        if (labelA != null && labelA.text != null) {
            final Character firstA = u.e_2.T(labelA.text);
            if (firstA != null)
                headsA = firstA;
        }
        final Label labelB = (Label) h.j_2.b0((List) candsB);
        char headsB = ' ';
        if (labelB != null && labelB.text != null) {
            final Character firstB = u.e_2.T(labelB.text);
            if (firstB != null)
                headsB = firstB;
        }
        // 'ü' is looked up as 'v', so it sorts wherever 'v' appears in target.
        final char headsA2 = headsA == 'ü' ? 'v' : headsA;
        final char headsB2 = headsB == 'ü' ? 'v' : headsB;
        final Integer indexA = u.e_2.W(target, headsA2, 0, false, 6);
        return b.a_2.n(indexA, u.e_2.W(target, headsB2, 0, false, 6));
    }
}
