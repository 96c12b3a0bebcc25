package app.calc;

import java.util.Set;

/**
 * Dictionary held in parallel arrays. keys map through keyOffsets to slices of valueIds and
 * weights. reverseKeys map through reverseOffsets to reverseIds. sortedIndex orders words for
 * prefix search.
 */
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
     * Returns the first position in sortedIndex whose word is not less than key, or
     * sortedIndex.length. sortedIndex must list words in ascending order.
     */
    public final int lowerBound(String key)
    {
        int[] idx = sortedIndex;
        int lo = 0;
        int hi = idx.length;
        while (lo < hi)
        {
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
    public final java.util.List getSuggestions(String prefix)
    {
        q.f_2.f(prefix, "prefix");
        if (prefix.length() == 0) return h.s_2.a;

        int lo = lowerBound(prefix);
        if (lo >= sortedIndex.length)
        {
            return h.s_2.a;
        }
        if (!u.m_2.P(words[sortedIndex[lo]], prefix))
        {
            return h.s_2.a;
        }
        int hi = lowerBound(prefix.concat("\uffff"));

        // keeps the best-weighted suffixes in descending order of weight
        int cap = 40;
        // At most 40 entries are kept. Capacity 41 leaves room for the temporary extra slot before
        // trimming.
        java.util.ArrayList best = new java.util.ArrayList(cap + 1);
        for (int i = lo; i < hi; ++i)
        {
            String word = words[sortedIndex[i]];
            // The prefix itself is never suggested. Only words with a non-empty remainder count.
            if (word.length() == prefix.length()) continue;
            float w = sortedWeights[i];

            if (best.size() == cap && w <= ((Number) ((g.a_2) h.j_2.e0(best)).a).floatValue())
            {
                continue;
            }
            int pos = best.size();
            best.add(new g.a_2(0.0f, ""));

            // Insertion step that shifts lighter entries right. The strict less-than keeps equal
            // weights in arrival order.
            while (pos > 0 && ((Number) ((g.a_2) best.get(pos - 1)).a).floatValue() < w)
            {
                best.set(pos, best.get(pos - 1));
                pos--;
            }
            // Only the remainder is stored. For example, prefix "ni" and word "nihao" give "hao".
            best.set(pos, new g.a_2(w, word.substring(prefix.length())));
            // Drops the lightest entry once the list reaches 41.
            if (best.size() > cap)
            {
                best.remove(best.size() - 1);
            }
        }

        java.util.ArrayList result = new java.util.ArrayList(h.l_2.N(best));
        java.util.Iterator iterator = best.iterator();
        while (iterator.hasNext())
        {
            g.a_2 p = (g.a_2) iterator.next();
            result.add((String) p.b);
        }
        return (java.util.List) result;
    }

    @Override
    public final boolean contains(String word)
    {
        int lo = lowerBound(word);
        // The lower bound holds the word only when the word is present.
        return lo < sortedIndex.length && q.f_2.b(words[sortedIndex[lo]], word);
    }

    @Override
    public final float[] getWeights(String key)
    {
        q.f_2.f(key, "key");
        int i = h.h_2.I(keys, key);
        // A negative index means the key is absent.
        if (i < 0) return EMPTY_FLOATS;
        int start = keyOffsets[i];
        // keyOffsets holds one more entry than keys. Slice i spans keyOffsets[i] up to, but not
        // including, keyOffsets[i + 1].
        int end = keyOffsets[i + 1];
        b.a_2.o(end, weights.length);
        // Returns a copy, so callers cannot change the shared weights array.
        return (float[]) java.util.Arrays.copyOfRange(weights, start, end);
    }

    @Override
    public final String[] getReverseValues(String glyph)
    {
        q.f_2.f(glyph, "key");
        int i = h.h_2.I(reverseKeys, glyph);
        if (i < 0) return EMPTY_STRINGS;
        // reverseOffsets slices reverseIds the same way keyOffsets slices valueIds.
        int start = reverseOffsets[i];
        int end = reverseOffsets[i + 1];
        int count = end - start;
        String[] out = new String[count];
        int k = 0;
        int j = start;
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
    public final Set getCharSet(char c)
    {
        Set set = (Set) charSets.get(c);
        // Characters without an entry get h.u_2.a instead of null.
        return set == null ? h.u_2.a : set;
    }

    @Override
    public final String[] getValues(String reading)
    {
        q.f_2.f(reading, "key");
        int i = h.h_2.I(keys, reading);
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
    public final String[] getCompletions(String reading, int limit, boolean ascii)
    {
        q.f_2.f(reading, "prefix");
        g.a_2[] top = getTopCompletions(reading, limit, ascii);
        java.util.ArrayList result = new java.util.ArrayList(top.length);
        int i = 0;
        while (i < top.length)
        {
            g.a_2 item = top[i];
            // The first component of each pair is the word.
            result.add((String) item.a);
            i++;
        }
        return (String[]) result.toArray(new String[0]);
    }

    @Override
    public final g.a_2[] getTopCompletions(String reading, int limit, boolean isEnglish)
    {
        q.f_2.f(reading, "prefix");
        int lo = 0;
        String[] ks = keys;
        int hi = ks.length;
        // Lower bound over keys, which must be sorted ascending.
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
        boolean synthesize = !isEnglish && reading.length() > 0 && b.a_2.q(reading.charAt(u.e_2.U(reading)), ' ', false);

        java.util.HashMap scored = new java.util.HashMap(256);
        for (int i = lo; i < ks.length; i++)
        {
            String key = ks[i];
            // The first key that fails the prefix test ends the scan. This relies on keys being
            // sorted.
            if (!u.m_2.P(key, reading)) break;
            boolean exact = key.length() == reading.length();
            // outside English mode, stop at an exact key when the prefix ends in a space,
            // or at a longer key not continued by a space when it does not
            if (!isEnglish && (exact ? synthesize : !synthesize && key.charAt(reading.length()) != ' ')) break;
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
        q.f_2.e(entries, "<get-entries>(...)");
        Iterable ranked = h.j_2.l0(h.j_2.j0(entries, new SwipeDetector(17)), limit);
        java.util.ArrayList result = new java.util.ArrayList(h.l_2.N(ranked));
        java.util.Iterator iterator = ranked.iterator();
        while (iterator.hasNext())
        {
            java.util.Map.Entry e = (java.util.Map.Entry) iterator.next();
            result.add(new g.a_2(e.getKey(), e.getValue()));
        }
        return (g.a_2[]) result.toArray(new g.a_2[0]);
    }

    @Override
    public final java.util.List getCharSuggestions(char c)
    {
        return getSuggestions(String.valueOf(c));
    }
}
