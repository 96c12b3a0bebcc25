/*
 * Read-only dictionary over parallel arrays passed in at construction, answering word, prefix and
 * key lookups by binary search. words holds the entries, and sortedIndex lists word positions in
 * ascending string order, with sortedWeights aligned to it; lowerBound, followers and isWord
 * search these. keys is sorted, and keyOffsets gives each key's run in valueIds and weights, used
 * by lookup, scores and findCompletions. reverseKeys, reverseOffsets and reverseIds use the same
 * layout for lookupByInitials. Each offsets array needs one more entry than its key array, since
 * run i ends at offsets[i+1].
 */
package app.calc;

import java.util.Set;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

public final class PrefixTrie implements Predictor
{
    public static final String[] EMPTY_STRINGS = new String[0];
    public static final float[] EMPTY_FLOATS = new float[0];
    public final String[] words;
    public final String[] keys;
    public final int[] keyOffsets;
    public final int[] valueIds;
    public final float[] weights;
    public final int[] sortedIndex;
    public final float[] sortedWeights;
    /**
     * Maps a boxed Character to a Set, read by initialsOf.
     */
    public final java.util.HashMap charSets;
    public final String[] reverseKeys;
    public final int[] reverseOffsets;
    public final int[] reverseIds;

    public PrefixTrie(String[] words, String[] keys, int[] keyOffsets, int[] valueIds, float[] weights, int[] sortedIndex, float[] sortedWeights, java.util.HashMap charSets, String[] reverseKeys, int[] reverseOffsets, int[] reverseIds)
    {
        this.words = words;
        this.keys = keys;
        this.keyOffsets = keyOffsets;
        this.valueIds = valueIds;
        this.weights = weights;
        this.sortedIndex = sortedIndex;
        this.sortedWeights = sortedWeights;
        this.charSets = charSets;
        this.reverseKeys = reverseKeys;
        this.reverseOffsets = reverseOffsets;
        this.reverseIds = reverseIds;
    }

    /**
     * Returns the first sorted position whose word is not less than key, or sortedIndex.length
     * when all words are smaller; e.g. words a, b, d searched for c gives 2.
     */
    public final int lowerBound(String key)
    {
        int[] idx = sortedIndex;
        int lo = 0;
        int hi = idx.length;
        while (lo < hi)
        {
            // The unsigned shift keeps the midpoint correct even if lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            if (words[idx[mid]].compareTo(key) < 0)
            {
                lo = mid + 1;
            }
            else
            {
                hi = mid;
            }
        }
        return lo;
    }

    @Override
    public final java.util.List followers(String prefix)
    {
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        // An empty prefix returns nothing rather than every word.
        if (prefix.length() == 0) return EmptyList.INSTANCE;

        int lo = lowerBound(prefix);
        if (lo >= sortedIndex.length)
        {
            return EmptyList.INSTANCE;
        }
        if (!StringsKt.startsWith(words[sortedIndex[lo]], prefix, false))
        {
            return EmptyList.INSTANCE;
        }
        // Searching for prefix followed by the highest char value finds the end of the run, so
        // positions lo to hi-1 hold the words that begin with prefix.
        int hi = lowerBound(prefix.concat("\uffff"));

        // keeps the best-weighted suffixes in descending order of weight
        int cap = 40;
        java.util.ArrayList best = new java.util.ArrayList(cap + 1);
        for (int i = lo; i < hi; ++i)
        {
            String word = words[sortedIndex[i]];
            // A word equal to the prefix has no suffix to offer.
            if (word.length() == prefix.length()) continue;
            float w = sortedWeights[i];

            // Once 40 entries are held, a weight not above the current lowest cannot enter.
            if (best.size() == cap && w <= ((Number) ((Pair) CollectionsKt.last(best)).getFirst()).floatValue())
            {
                continue;
            }
            // Insertion step: a placeholder grows the list, then lighter entries shift right. With
            // weights 5, 3 and w = 4, the 3 moves to slot 2 and 4 lands in slot 1. Equal weights
            // stop the shift, so earlier sorted words stay ahead of ties.
            int pos = best.size();
            best.add(new Pair(0.0f, ""));

            while (pos > 0 && ((Number) ((Pair) best.get(pos - 1)).getFirst()).floatValue() < w)
            {
                best.set(pos, best.get(pos - 1));
                pos--;
            }
            best.set(pos, new Pair(w, word.substring(prefix.length())));
            // The 41st entry, which is the lightest, is dropped to restore the cap.
            if (best.size() > cap)
            {
                best.remove(best.size() - 1);
            }
        }

        java.util.ArrayList result = new java.util.ArrayList(CollectionsKt.collectionSizeOrDefault(best, 10));
        java.util.Iterator iterator = best.iterator();
        while (iterator.hasNext())
        {
            Pair p = (Pair) iterator.next();
            // Only the suffix text is kept; for prefix "ab" and word "abc" the result holds "c".
            result.add(p.getSecond());
        }
        return (java.util.List) result;
    }

    @Override
    public final boolean isWord(String word)
    {
        int lo = lowerBound(word);
        return lo < sortedIndex.length && Intrinsics.areEqual(words[sortedIndex[lo]], word);
    }

    @Override
    public final float[] scores(String key)
    {
        Intrinsics.checkNotNullParameter(key, "key");
        // keys must be sorted ascending for the binary search; a miss gives a negative index and
        // the shared empty array.
        int i = ArraysKt.binarySearch(keys, key, 0, keys.length);
        if (i < 0) return EMPTY_FLOATS;
        int start = keyOffsets[i];
        int end = keyOffsets[i + 1];
        // Throws if end exceeds weights.length; the returned array is a fresh copy of this key's
        // weights.
        ArraysKt.copyOfRangeToIndexCheck(end, weights.length);
        return (float[]) java.util.Arrays.copyOfRange(weights, start, end);
    }

    @Override
    public final String[] lookupByInitials(String initials)
    {
        Intrinsics.checkNotNullParameter(initials, "key");
        int i = ArraysKt.binarySearch(reverseKeys, initials, 0, reverseKeys.length);
        if (i < 0) return EMPTY_STRINGS;
        int start = reverseOffsets[i];
        int end = reverseOffsets[i + 1];
        int count = end - start;
        String[] out = new String[count];
        int k = 0;
        int j = start;
        // Copies the run in reverseIds order, turning each word id into its word.
        while (k < count)
        {
            int wi = reverseIds[j];
            out[k] = words[wi];
            ++k;
            ++j;
        }
        return out;
    }

    @Override
    public final Set initialsOf(char c)
    {
        Set set = (Set) charSets.get(c);
        // Characters without an entry get the empty set instead of null.
        return set == null ? EmptySet.INSTANCE : set;
    }

    @Override
    public final String[] lookup(String reading)
    {
        Intrinsics.checkNotNullParameter(reading, "key");
        int i = ArraysKt.binarySearch(keys, reading, 0, keys.length);
        if (i < 0) return EMPTY_STRINGS;
        int start = keyOffsets[i];
        int end = keyOffsets[i + 1];
        int count = end - start;
        String[] out = new String[count];
        int k = 0;
        int j = start;
        while (k < count)
        {
            int wi = valueIds[j];
            out[k] = words[wi];
            ++k;
            ++j;
        }
        return out;
    }

    @Override
    public final String[] complete(String reading, int limit, boolean rawPrefix)
    {
        Intrinsics.checkNotNullParameter(reading, "prefix");
        // Keeps only the words from findCompletions, in the same order.
        Pair[] top = findCompletions(reading, limit, rawPrefix);
        java.util.ArrayList result = new java.util.ArrayList(top.length);
        int i = 0;
        while (i < top.length)
        {
            Pair item = top[i];
            result.add(item.getFirst());
            i++;
        }
        return (String[]) result.toArray(new String[0]);
    }

    @Override
    public final Pair[] findCompletions(String reading, int limit, boolean rawPrefix)
    {
        Intrinsics.checkNotNullParameter(reading, "prefix");
        int lo = 0;
        String[] ks = keys;
        int hi = ks.length;
        // Lower-bound search over keys: lo becomes the first key not less than reading.
        while (lo < hi)
        {
            int mid = (lo + hi) >>> 1;
            if (ks[mid].compareTo(reading) < 0)
            {
                lo = mid + 1;
            }
            else
            {
                hi = mid;
            }
        }
        // The space test is skipped when rawPrefix is set or reading is empty.
        boolean endsWithSpace = !rawPrefix && reading.length() > 0 && CharsKt.equals(reading.charAt(StringsKt.getLastIndex(reading)), ' ', false);

        java.util.HashMap scored = new java.util.HashMap(256);
        for (int i = lo; i < ks.length; i++)
        {
            String key = ks[i];
            // Keys are sorted, so the first key not starting with reading ends the scan.
            if (!StringsKt.startsWith(key, reading, false)) break;
            // E.g. reading "ni" with keys "ni", "ni hao", "nin": "ni" and "ni hao" pass, and "nin"
            // stops the loop. A reading of "ni " would instead stop at an exact "ni " key but
            // accept "ni hao".
            boolean exact = key.length() == reading.length();
            // without rawPrefix, stop at an exact key when the prefix ends in a space,
            // or at a longer key not continued by a space when it does not
            if (!rawPrefix && (exact ? endsWithSpace : !endsWithSpace && key.charAt(reading.length()) != ' ')) break;
            int start = keyOffsets[i];
            int end = keyOffsets[i + 1];
            for (int j = start; j < end; j++)
            {
                int wi = valueIds[j];
                String word = words[wi];
                float w = weights[j];
                Float existing = (Float) scored.get(word);
                // A word reached through several keys keeps its highest weight.
                if (existing == null || w > existing.floatValue())
                {
                    scored.put((String) word, Float.valueOf(w));
                }
            }
        }

        java.util.Set entries = scored.entrySet();
        Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
        // Entries are ordered by KindComparator(17) and cut to limit; Kotlin's take throws if
        // limit is negative.
        Iterable ranked = CollectionsKt.take(CollectionsKt.sortedWith(entries, new KindComparator(17)), limit);
        java.util.ArrayList result = new java.util.ArrayList(CollectionsKt.collectionSizeOrDefault(ranked, 10));
        java.util.Iterator iterator = ranked.iterator();
        while (iterator.hasNext())
        {
            java.util.Map.Entry e = (java.util.Map.Entry) iterator.next();
            result.add(new Pair(e.getKey(), e.getValue()));
        }
        return (Pair[]) result.toArray(new Pair[0]);
    }

    @Override
    public final java.util.List continuations(char c)
    {
        // Same as followers for a one-character prefix.
        return followers(String.valueOf(c));
    }
}
