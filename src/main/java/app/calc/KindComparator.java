package app.calc;

import java.util.Comparator;
import java.util.Map;

/** 由 kind 选择比较规则的比较器；多数规则按降序排列 */
public final class KindComparator implements Comparator {
    /**
     * Each kind casts both arguments to a fixed type. Sorting a list of another element type with
     * that kind throws ClassCastException.
     */
    public final int kind;

    public KindComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 0:
                // Compares by month only, so entries in the same month tie whatever their day.
                return b.a_2.n(((Anniversary) first).month, ((Anniversary) second).month);
            case 1:
                // In this and most later cases the arguments go in as (second, first), the reverse
                // of cases 0, 9 and 12.
                return b.a_2.n(((ScoredItem) ((g.e_2) second).c).score, ((ScoredItem) ((g.e_2) first).c).score);
            case 2:
                return b.a_2.n(((ScoredItem) ((g.e_2) second).c).score, ((ScoredItem) ((g.e_2) first).c).score);
            case 3:
                // Cases 3 to 8, 15 and 18 are identical: they compare the pairs' second components
                // as Double.
                return b.a_2.n((Double) ((g.a_2) second).b, (Double) ((g.a_2) first).b);
            case 4:
                return b.a_2.n((Double) ((g.a_2) second).b, (Double) ((g.a_2) first).b);
            case 5:
                return b.a_2.n((Double) ((g.a_2) second).b, (Double) ((g.a_2) first).b);
            case 6:
                return b.a_2.n((Double) ((g.a_2) second).b, (Double) ((g.a_2) first).b);
            case 7:
                return b.a_2.n((Double) ((g.a_2) second).b, (Double) ((g.a_2) first).b);
            case 8:
                return b.a_2.n((Double) ((g.a_2) second).b, (Double) ((g.a_2) first).b);
            case 9:
                // Uses the display form, so the initial is stripped and v is written as ü before
                // comparing.
                return b.a_2.n(((Syllable) first).toDisplayPinyin(), ((Syllable) second).toDisplayPinyin());
            case 10:
                return b.a_2.n(((WeightedItem) second).weight, ((WeightedItem) first).weight);
            case 11:
                return b.a_2.n((Float) ((g.a_2) second).b, (Float) ((g.a_2) first).b);
            case 12:
                return b.a_2.n((Character) ((Map.Entry) first).getKey(), (Character) ((Map.Entry) second).getKey());
            case 13:
                return b.a_2.n((Double) ((Map.Entry) second).getValue(), (Double) ((Map.Entry) first).getValue());
            case 14:
                {
                    // 值乘以键的长度后降序
                    Map.Entry secondEntry = (Map.Entry) second;
                    // For example, value 0.5 with key "abc" weighs 1.5, and value 2 with key "a"
                    // weighs 2.0.
                    Double weighted = ((Number) secondEntry.getValue()).doubleValue() * ((String) secondEntry.getKey()).length();
                    Map.Entry firstEntry = (Map.Entry) first;
                    return b.a_2.n(weighted, ((Number) firstEntry.getValue()).doubleValue() * ((String) firstEntry.getKey()).length());
                }
            case 15:
                return b.a_2.n((Double) ((g.a_2) second).b, (Double) ((g.a_2) first).b);
            case 16:
                return b.a_2.n((Double) ((Map.Entry) second).getValue(), (Double) ((Map.Entry) first).getValue());
            case 17:
                return b.a_2.n((Float) ((Map.Entry) second).getValue(), (Float) ((Map.Entry) first).getValue());
            case 18:
                return b.a_2.n((Double) ((g.a_2) second).b, (Double) ((g.a_2) first).b);
            case 19:
                return b.a_2.n((Double) ((Map.Entry) second).getValue(), (Double) ((Map.Entry) first).getValue());
            case 20:
                return b.a_2.n(((WeightedItem) second).weight, ((WeightedItem) first).weight);
            case 21:
                return b.a_2.n((Float) ((Map.Entry) second).getValue(), (Float) ((Map.Entry) first).getValue());
            case 22:
                return b.a_2.n((Float) ((Map.Entry) second).getValue(), (Float) ((Map.Entry) first).getValue());
            case 23:
                return b.a_2.n((Float) ((Map.Entry) second).getValue(), (Float) ((Map.Entry) first).getValue());
            case 24:
                // Compares the lengths of the first components, not the strings themselves.
                return b.a_2.n(((String) ((g.a_2) second).a).length(), ((String) ((g.a_2) first).a).length());
            case 25:
                return b.a_2.n((Comparable) ((Map.Entry) second).getValue(), (Comparable) ((Map.Entry) first).getValue());
            case 26:
                return b.a_2.n((Float) ((g.a_2) second).b, (Float) ((g.a_2) first).b);
            // Any other kind, including negative values and values above 26, ends up here. The
            // second components must then be Float.
            default:
                return b.a_2.n((Float) ((g.a_2) second).b, (Float) ((g.a_2) first).b);
        }
    }
}
