/*
 * Prefix lookup over a word list that must be sorted, since prefixRange binary-searches it, plus a
 * frequency map for ranking. prefixRange finds the block of consecutive words that share a prefix.
 * suggest returns up to 40 of those words ordered by frequency. suggestCompletions totals the
 * frequencies of the next few characters after the prefix and proposes up to 12 continuations.
 */
package app.calc;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WordIndex {
    public final List words;
    public final Map frequencies;

    public WordIndex(List list, HashMap hashMap) {
        this.words = list;
        this.frequencies = hashMap;
    }

    public static List suggest(WordIndex wordIndex, String prefix) {
        // Words absent from frequencies sort after all scored words under the kind 0 comparator.
        IntRange range = wordIndex.prefixRange(prefix);
        ArrayList out = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
        IntIterator it = range.iterator();
        while (it.hasNext()) {
            int i = it.nextInt();
            out.add((String) wordIndex.words.get(i));
        }
        return CollectionsKt.take(CollectionsKt.sortedWith(out, new ScoreComparator(0, wordIndex)), 40);
    }

    public static List suggestCompletions(WordIndex wordIndex, String prefix) {
        HashMap scores = new HashMap();
        IntRange range = wordIndex.prefixRange(prefix);
        int i = range.getFirst();
        int last = range.getLast();
        if (i <= last) {
            while (true) {
                String str = (String) wordIndex.words.get(i);
                // Every word in the range starts with prefix, so cutting prefix.length()
                // characters leaves the remainder. A word equal to the prefix leaves an empty
                // remainder and adds nothing.
                String rest = str.substring(prefix.length());
                if (rest.length() != 0) {
                    Double fObj = (Double) wordIndex.frequencies.get(str);
                    double f = fObj != null ? fObj.doubleValue() : 0.0d;
                    int maxLen = Math.min(3, rest.length());
                    if (1 <= maxLen) {
                        int len = 1;
                        while (true) {
                            String frag = rest.substring(0, len);
                            Intrinsics.checkNotNullExpressionValue(frag, "substring(...)");
                            // Each remainder credits its first one to three characters with the
                            // word's frequency, or 0.0 if it has none. For prefix "ba" and "bath"
                            // at 2.0, "t" and "th" each get 2.0 merged in.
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
        Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
        ArrayList filtered = new ArrayList();
        for (Object t : entries) {
            // Single-character fragments are dropped here, so only two- and three-character
            // fragments can be returned.
            if (((String) ((Map.Entry) t).getKey()).length() >= 2) {
                filtered.add(t);
            }
        }
        Iterable sorted = CollectionsKt.sortedWith((List) filtered, new KindComparator(14));
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        for (Object entry : sorted) {
            arrayList.add((String) ((Map.Entry) entry).getKey());
        }
        return CollectionsKt.take(arrayList, 12);
    }

    public final IntRange prefixRange(String prefix) {
        int nx = prefix.length();
        if (nx == 0) {
            return RangesKt.until(0, this.words.size());
        }
        // A miss returns -(insertion point)-1, which is converted back to the insertion point. For
        // [ba, bat, bath, cat] and "bat", lo is 1 and the scan stops at cat, giving 1 until 3.
        // "bb" misses with -4, lo becomes 3 and the range is empty.
        int lo = CollectionsKt.binarySearch(this.words, prefix, 0, this.words.size());
        if (lo < 0) {
            lo = -lo - 1;
        }
        int hi = lo;
        while (hi < this.words.size() && StringsKt.startsWith((String) this.words.get(hi), prefix, false)) {
            hi += 1;
        }
        return RangesKt.until(lo, hi);
    }
}
