/*
 * A single Comparator whose kind field picks, per instance, which element type both arguments are
 * cast to and which key is compared. The types include Anniversary, Triple, Pair, Map.Entry,
 * Syllable and WordRecord. Every branch goes through Kotlin's compareValues, which orders null
 * before any value. Branches that pass the second argument first sort descending. Only kinds 0, 9
 * and 12 pass the first argument first and sort ascending. An instance must only see elements of
 * its kind's type, otherwise the casts throw ClassCastException.
 */
package app.calc;

import java.util.Comparator;
import java.util.Map;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.comparisons.ComparisonsKt;

/** 由 kind 选择比较规则的比较器；多数规则按降序排列 */
public final class KindComparator implements Comparator {
    /**
     * Fixed at construction; any value outside 0 to 26 uses the default branch, which behaves like
     * kind 26.
     */
    public final int kind;

    public KindComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 0:
                // Ascending by month only: entries with the same month compare equal whatever
                // their year or day.
                return ComparisonsKt.compareValues(((Anniversary) first).month, ((Anniversary) second).month);
            case 1:
                // Kinds 1 and 2 both sort descending by the score of the TextStyle in the Triple's
                // third slot.
                return ComparisonsKt.compareValues(((TextStyle) ((Triple) second).getThird()).score, ((TextStyle) ((Triple) first).getThird()).score);
            case 2:
                return ComparisonsKt.compareValues(((TextStyle) ((Triple) second).getThird()).score, ((TextStyle) ((Triple) first).getThird()).score);
            case 3:
                // Kinds 3 to 8, 15 and 18 sort descending by the Pair's Double second value: (a,
                // 0.2) and (b, 0.9) order as b, then a.
                return ComparisonsKt.compareValues((Double) ((Pair) second).getSecond(), (Double) ((Pair) first).getSecond());
            case 4:
                return ComparisonsKt.compareValues((Double) ((Pair) second).getSecond(), (Double) ((Pair) first).getSecond());
            case 5:
                return ComparisonsKt.compareValues((Double) ((Pair) second).getSecond(), (Double) ((Pair) first).getSecond());
            case 6:
                return ComparisonsKt.compareValues((Double) ((Pair) second).getSecond(), (Double) ((Pair) first).getSecond());
            case 7:
                return ComparisonsKt.compareValues((Double) ((Pair) second).getSecond(), (Double) ((Pair) first).getSecond());
            case 8:
                return ComparisonsKt.compareValues((Double) ((Pair) second).getSecond(), (Double) ((Pair) first).getSecond());
            case 9:
                // Ascending by display pinyin, which is the pinyin without its initial and with v
                // shown as ü. Since ü sorts after every ASCII letter, "u" comes before "ü".
                return ComparisonsKt.compareValues(((Syllable) first).toDisplayPinyin(), ((Syllable) second).toDisplayPinyin());
            case 10:
                // Kinds 10 and 20 sort descending by WordRecord score.
                return ComparisonsKt.compareValues(((WordRecord) second).score, ((WordRecord) first).score);
            case 11:
                // Kind 11, kind 26 and the default branch sort descending by the Pair's Float
                // second value.
                return ComparisonsKt.compareValues((Float) ((Pair) second).getSecond(), (Float) ((Pair) first).getSecond());
            case 12:
                // Ascending by the Character key, that is, by UTF-16 code unit.
                return ComparisonsKt.compareValues((Character) ((Map.Entry) first).getKey(), (Character) ((Map.Entry) second).getKey());
            case 13:
                // Kinds 13, 16 and 19 sort Double-valued entries descending; kinds 17, 21, 22 and
                // 23 do the same for Float values.
                return ComparisonsKt.compareValues((Double) ((Map.Entry) second).getValue(), (Double) ((Map.Entry) first).getValue());
            case 14:
                {
                    // 值乘以键的长度后降序
                    Map.Entry secondEntry = (Map.Entry) second;
                    // Worked example: ("ab", 3.0) weighs 6.0 and ("abcd", 1.0) weighs 4.0, so "ab"
                    // comes first. Values may be any Number, not only Double.
                    Double weighted = ((Number) secondEntry.getValue()).doubleValue() * ((String) secondEntry.getKey()).length();
                    Map.Entry firstEntry = (Map.Entry) first;
                    return ComparisonsKt.compareValues(weighted, ((Number) firstEntry.getValue()).doubleValue() * ((String) firstEntry.getKey()).length());
                }
            case 15:
                return ComparisonsKt.compareValues((Double) ((Pair) second).getSecond(), (Double) ((Pair) first).getSecond());
            case 16:
                return ComparisonsKt.compareValues((Double) ((Map.Entry) second).getValue(), (Double) ((Map.Entry) first).getValue());
            case 17:
                return ComparisonsKt.compareValues((Float) ((Map.Entry) second).getValue(), (Float) ((Map.Entry) first).getValue());
            case 18:
                return ComparisonsKt.compareValues((Double) ((Pair) second).getSecond(), (Double) ((Pair) first).getSecond());
            case 19:
                return ComparisonsKt.compareValues((Double) ((Map.Entry) second).getValue(), (Double) ((Map.Entry) first).getValue());
            case 20:
                return ComparisonsKt.compareValues(((WordRecord) second).score, ((WordRecord) first).score);
            case 21:
                return ComparisonsKt.compareValues((Float) ((Map.Entry) second).getValue(), (Float) ((Map.Entry) first).getValue());
            case 22:
                return ComparisonsKt.compareValues((Float) ((Map.Entry) second).getValue(), (Float) ((Map.Entry) first).getValue());
            case 23:
                return ComparisonsKt.compareValues((Float) ((Map.Entry) second).getValue(), (Float) ((Map.Entry) first).getValue());
            case 24:
                // Longer first strings come first; pairs with equal lengths compare as equal.
                return ComparisonsKt.compareValues(((String) ((Pair) second).getFirst()).length(), ((String) ((Pair) first).getFirst()).length());
            case 25:
                // Descending by any Comparable value; both values must be comparable with each
                // other.
                return ComparisonsKt.compareValues((Comparable) ((Map.Entry) second).getValue(), (Comparable) ((Map.Entry) first).getValue());
            case 26:
                return ComparisonsKt.compareValues((Float) ((Pair) second).getSecond(), (Float) ((Pair) first).getSecond());
            default:
                return ComparisonsKt.compareValues((Float) ((Pair) second).getSecond(), (Float) ((Pair) first).getSecond());
        }
    }
}
