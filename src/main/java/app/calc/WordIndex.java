package app.calc;

import checks.Checks;
import collections.ImmutableLists;
import collections.IterableUtils;
import collections.ListUtils;
import ranges.IntIterator;
import ranges.IntRange;
import text.StringMatchers;
import text.StringUtils;
import util.MathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * words must be sorted in the order the binary search expects, or prefixRange misses matches.
 */
public final class WordIndex {
    public final List words;
    public final Map frequencies;

    public WordIndex(List list, HashMap hashMap) {
        this.words = list;
        this.frequencies = hashMap;
    }

    public static List suggest(WordIndex $this, String prefix) {
        $this.getClass();
        IntRange range = $this.prefixRange(prefix);
        ArrayList out = new ArrayList(IterableUtils.collectionSizeOrDefault(range));
        IntIterator it = range.iterator();
        while (it.hasNext) {
            int i = it.nextInt();
            out.add((String) $this.words.get(i));
        }
        // Returns at most 40 matches, most frequent first.
        return ListUtils.take(ListUtils.sortWith(out, new ScoreComparator(0, $this)), 40);
    }

    /**
     * Sums word frequencies for the 1–3 characters that follow the prefix, then keeps fragments of
     * 2 or more. For prefix "ab" with "abcd"=2.0 and "abce"=1.0, "c"=3.0 is dropped and "cd"=2.0
     * and "ce"=1.0 remain.
     */
    public static List suggestCompletions(WordIndex $this, String prefix) {
        $this.getClass();
        HashMap scores = new HashMap();
        IntRange range = $this.prefixRange(prefix);
        int i = range.first;
        int last = range.last;
        if (i <= last) {
            while (true) {
                String str = (String) $this.words.get(i);
                String rest = StringUtils.substringFrom(str, prefix.length());
                // A word equal to the prefix adds nothing.
                if (rest.length() != 0) {
                    Double fObj = (Double) $this.frequencies.get(str);
                    // Words with no frequency add 0.
                    double f = fObj != null ? fObj.doubleValue() : 0.0d;
                    int maxLen = Math.min(3, rest.length());
                    if (1 <= maxLen) {
                        int len = 1;
                        while (true) {
                            String frag = rest.substring(0, len);
                            Checks.checkNotNullExpressionValue(frag, "substring(...)");
                            scores.merge(frag, (Double) f, new SumMerger(0));
                            if (len == maxLen) {
                                break;
                            }
                            len++;
                        }
                    }
                }
                if (i == last) {
                    break;
                }
                i++;
            }
        }
        Iterable entries = scores.entrySet();
        Checks.checkNotNullExpressionValue(entries, "<get-entries>(...)");
        ArrayList filtered = new ArrayList();
        for (Object t : entries) {
            if (((String) ((Map.Entry) t).getKey()).length() >= 2) {
                filtered.add(t);
            }
        }
        Iterable sorted = ListUtils.sortWith((List) filtered, new KindComparator(14));
        ArrayList arrayList = new ArrayList(IterableUtils.collectionSizeOrDefault(sorted));
        for (Object entry : sorted) {
            arrayList.add((String) ((Map.Entry) entry).getKey());
        }
        return ListUtils.take(arrayList, 12);
    }

    /**
     * An empty prefix spans the whole list. Otherwise the range starts at the match or insertion
     * point and extends while words still start with prefix.
     */
    public final IntRange prefixRange(String prefix) {
        int nx = prefix.length();
        if (nx == 0) {
            return MathUtils.intRange(0, this.words.size());
        }
        int lo = ImmutableLists.binarySearch(this.words, prefix);
        if (lo < 0) {
            lo = -lo - 1;
        }
        int hi = lo;
        while (hi < this.words.size() && StringMatchers.startsWith((String) this.words.get(hi), prefix)) {
            hi += 1;
        }
        return MathUtils.intRange(lo, hi);
    }
}
