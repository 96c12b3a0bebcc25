/*
 * Turns lists of pinyin syllables into dictionary-word candidates through a Predictor. It finds
 * the best-scoring split into dictionary words, groups segmented, longer, prefix and exact-length
 * words for display, and builds fuzzy alternatives from confusable initials and suffix rules. The
 * single backend field holds whatever the chosen constructor stored: a labels map, an IME, an
 * empty list or a Predictor. Each method casts backend to the type it needs, so the engine must be
 * built with the matching constructor or the cast throws ClassCastException. Static recursive
 * helpers enumerate choices and hand each one to a callback or a result map.
 */
package app.calc;

import com.drabero.fanyun.FanYunIME;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class PinyinEngine implements SelectionListener {
    public final Object backend;

    /**
     * getJSONArray throws JSONException when initials, finals or any of the three grids is
     * missing, so the constructor fails before backend is assigned.
     */
    public PinyinEngine(JSONObject config) throws JSONException {
        Object labels;
        JSONArray initials = config.getJSONArray("initials");
        Intrinsics.checkNotNullExpressionValue(initials, "getJSONArray(...)");
        CalendarFormatter.toStringList(initials);
        JSONArray finals = config.getJSONArray("finals");
        Intrinsics.checkNotNullExpressionValue(finals, "getJSONArray(...)");
        CollectionsKt.toSet(CalendarFormatter.toStringList(finals));
        JSONArray initialGrid = config.getJSONArray("initial_grid");
        Intrinsics.checkNotNullExpressionValue(initialGrid, "getJSONArray(...)");
        CalendarFormatter.validateIntPair(initialGrid);
        JSONArray finalGrid = config.getJSONArray("final_grid");
        Intrinsics.checkNotNullExpressionValue(finalGrid, "getJSONArray(...)");
        CalendarFormatter.validateIntPair(finalGrid);
        JSONArray hanziGrid = config.getJSONArray("hanzi_grid");
        Intrinsics.checkNotNullExpressionValue(hanziGrid, "getJSONArray(...)");
        CalendarFormatter.validateIntPair(hanziGrid);
        JSONObject labelObject = config.optJSONObject("initial_labels");
        // initial_labels is optional; when it is absent, an empty map is stored.
        if (labelObject == null) {
            labels = MapsKt.emptyMap();
        } else {
            Iterator<String> keys = labelObject.keys();
            Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
            Sequence keySource = SequencesKt.asSequence(keys);
            // constrainOnce matches the one-shot Iterator returned by keys(): the sequence may be
            // walked only once.
            Sequence keySequence = SequencesKt.constrainOnce(keySource);
            // A LinkedHashMap keeps the labels in the order keys() produced them.
            LinkedHashMap labelMap = new LinkedHashMap();
            Iterator it = keySequence.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                String key = (String) next;
                labelMap.put(next, labelObject.getString(key));
            }
            labels = labelMap;
        }
        this.backend = labels;
    }

    // Emits every ascending choice of `count` entries from `pool`, starting at `start`.
    public static final void combinations(int count, CandidateSearchFunction callback, int[] indices, ArrayList pool, int start, int depth) {
        // The indices array is full at this depth; a fresh list is built from it because later
        // branches overwrite the same array.
        if (depth == count) {
            List list;
            int length = indices.length;
            if (length == 0) {
                list = EmptyList.INSTANCE;
            } else if (length != 1) {
                ArrayList boxed = new ArrayList(indices.length);
                for (int index : indices) {
                    boxed.add(Integer.valueOf(index));
                }
                list = boxed;
            } else {
                list = CollectionsKt.listOf(indices[0]);
            }
            callback.invoke(list);
            return;
        }
        // last is the highest pool position that still leaves enough entries for the remaining
        // slots; with pool size 5, count 3 and depth 0, last = 2, so the first pick ranges over
        // positions 0..2.
        int last = pool.size() - (count - depth);
        if (start <= last) {
            int current = start;
            while (true) {
                // The slot receives the pool's value, not the position, so callbacks see values
                // such as syllable indices.
                indices[depth] = ((Number) pool.get(current)).intValue();
                int next = current + 1;
                combinations(count, callback, indices, pool, next, depth + 1);
                // When start exceeds last, for example when count is larger than the pool, nothing
                // is emitted.
                if (current == last) {
                    return;
                }
                current = next;
            }
        }
    }

    /**
     * Picks one option per position i, recurses, then removes the last pick to backtrack. The
     * callback gets a copy because combo keeps changing. Options [[a,b],[c]] yield [a,c] then
     * [b,c]; an empty options list at any position yields nothing.
     */
    public static final void cartesianProduct(ArrayList allOptions, CandidateSearchFunction callback, ArrayList combo, int i) {
        if (i == allOptions.size()) {
            callback.invoke(CollectionsKt.toList(combo));
            return;
        }
        List<String> options = (List<String>) allOptions.get(i);
        for (String option : options) {
            combo.add(option);
            cartesianProduct(allOptions, callback, combo, i + 1);
            combo.remove(CollectionsKt.getLastIndex(combo));
        }
    }

    public static final void collectPaths(LinkedHashMap paths, int limit, ArrayList segments, int index, String prefix, float score) {
        // Each call checks the size before adding, so paths never grows past limit, and later
        // branches are cut off once it is full.
        if (paths.size() < limit) {
            if (index == segments.size()) {
                // putIfAbsent keeps the first score when two branches concatenate to the same
                // string. Segments [[(a,-1),(b,-2)],[(c,-1)]] give "ac" scored -2.0, then "bc"
                // scored -3.0.
                paths.putIfAbsent(prefix, Float.valueOf(score));
                return;
            }
            List list = (List) segments.get(index);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Pair option = (Pair) it.next();
                String word = (String) option.getFirst();
                float wordScore = ((Number) option.getSecond()).floatValue();
                StringBuilder sb = new StringBuilder();
                sb.append(prefix);
                sb.append(word);
                collectPaths(paths, limit, segments, index + 1, sb.toString(), score + wordScore);
            }
        }
    }

    /**
     * Skips the unchanged syllable and any variant already listed.
     */
    public static final void addIfNew(String original, ArrayList variants, String syllable) {
        if (!Intrinsics.areEqual(syllable, original) && !variants.contains(syllable)) {
            variants.add(syllable);
        }
    }

    public static final void addValidWord(String original, PinyinEngine pinyinEngine, LinkedHashSet valid, String candidate) {
        // A candidate counts only when it is non-null, differs from the original and has at least
        // one dictionary entry; backend must be a Predictor.
        if (candidate != null && !candidate.equals(original) && (!(((Predictor) pinyinEngine.backend).lookup(candidate).length == 0))) {
            valid.add(candidate);
        }
    }

    /**
     * An empty syllable list or a non-positive limit returns an empty list before any dictionary
     * access.
     */
    public List fuzzyCandidates(List list, int limit) {
        if (list.isEmpty() || limit <= 0) {
            return EmptyList.INSTANCE;
        }
        ArrayList options = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (String syllable : (List<String>) list) {
            ArrayList variants = new ArrayList(2);
            // Swap the confusable initials zh/z, ch/c, sh/s and n/l.
            String swapped = null;
            // Two-letter initials are tested before their one-letter forms, so "zhang" becomes
            // "zang" rather than "zhhang". "zang" becomes "zhang", and "nan" becomes "lan".
            if (StringsKt.startsWith(syllable, "zh", false)) {
                String substring = syllable.substring(2);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                swapped = "z".concat(substring);
            } else if (StringsKt.startsWith(syllable, "ch", false)) {
                String substring = syllable.substring(2);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                swapped = "c".concat(substring);
            } else if (StringsKt.startsWith(syllable, "sh", false)) {
                String substring = syllable.substring(2);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                swapped = "s".concat(substring);
            } else if (StringsKt.startsWith(syllable, "z", false)) {
                String substring = syllable.substring(1);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                swapped = "zh".concat(substring);
            } else if (StringsKt.startsWith(syllable, "c", false)) {
                String substring = syllable.substring(1);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                swapped = "ch".concat(substring);
            } else if (StringsKt.startsWith(syllable, "s", false)) {
                String substring = syllable.substring(1);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                swapped = "sh".concat(substring);
            } else if (StringsKt.startsWith(syllable, "n", false)) {
                String substring = syllable.substring(1);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                swapped = "l".concat(substring);
            } else if (StringsKt.startsWith(syllable, "l", false)) {
                String substring = syllable.substring(1);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                swapped = "n".concat(substring);
            }
            if (swapped != null) {
                addIfNew(syllable, variants, swapped);
            }
            LinkedHashSet valid = new LinkedHashSet();
            // A syllable's options are its suffix-rule form, its swapped initial and the
            // suffix-rule form of the swap, each kept only when the dictionary knows it; the
            // original syllable is never among them.
            addValidWord(syllable, this, valid, applyFuzzyRule(syllable));
            Iterator it = variants.iterator();
            while (it.hasNext()) {
                String variant = (String) it.next();
                addValidWord(syllable, this, valid, variant);
                Intrinsics.checkNotNull(variant);
                addValidWord(syllable, this, valid, applyFuzzyRule(variant));
            }
            // options stays index-aligned with list, one entry per syllable, even when that entry
            // is empty.
            options.add(CollectionsKt.toList(valid));
        }
        IntProgression indices = CollectionsKt.getIndices(list);
        ArrayList usable = new ArrayList();
        IntIterator indexIterator = indices.iterator();
        while (indexIterator.hasNext()) {
            Object next = indexIterator.next();
            // usable keeps only positions with at least one alternative, so combinations never
            // pick a position that has nothing to substitute.
            if (!((Collection) options.get(((Number) next).intValue())).isEmpty()) {
                usable.add(next);
            }
        }
        if (usable.isEmpty()) {
            return EmptyList.INSTANCE;
        }
        LinkedHashMap results = new LinkedHashMap();
        int size = list.size() == 1 ? 1 : list.size();
        // Alters 1, then 2, then up to 3 positions at a time. With usable [0,2,3] the callback
        // sees [0],[2],[3], then [0,2],[0,3],[2,3], then [0,2,3].
        for (int count = 1; count <= Math.min(usable.size(), 3); count++) {
            combinations(count, new CandidateSearchFunction(this, options, list, size, results), new int[count], usable, 0, 0);
        }
        Collection values = results.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        // The collected values are sorted with KindComparator(10), and the first limit of them are
        // returned.
        return CollectionsKt.take(CollectionsKt.sortedWith(values, new KindComparator(10)), limit);
    }

    @Override
    public void onSelected(ImeKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        FanYunIME ime = (FanYunIME) this.backend;
        ime.state.onSelected(key);
        ime.updateSuggestions();
    }

    public static String applyFuzzyRule(String syllable) {
        // The first pair whose suffix ends the syllable wins, so table order decides. If no pair
        // matches, null is returned, which addValidWord then ignores.
        for (Pair pair : (List<Pair>) FuzzyPinyinTable.FUZZY_PAIRS) {
            String suffix = (String) pair.getFirst();
            String replacement = (String) pair.getSecond();
            if (syllable.length() >= suffix.length() && StringsKt.endsWith(syllable, suffix, false)) {
                return StringsKt.dropLast(syllable, suffix.length()) + replacement;
            }
        }
        return null;
    }

    /**
     * An empty list gives four empty lists.
     */
    public PhraseList analyze(List list) {
        EmptyList empty = EmptyList.INSTANCE;
        if (list.isEmpty()) {
            return new PhraseList(empty, empty, empty, empty);
        }
        Predictor predictor = (Predictor) this.backend;
        if (list.size() == 1) {
            // A single syllable is looked up with a trailing space, "ni" becoming "ni ", and only
            // predictions longer than one character are kept.
            String[] predictions = predictor.predict(list.get(0) + " ", 4, false);
            ArrayList phrases = new ArrayList();
            for (String word : predictions) {
                if (word.length() > 1) {
                    phrases.add(word);
                }
            }
            return new PhraseList(empty, phrases, empty, empty);
        }
        // With several syllables, up to 6 segmentation strings are taken, with one word per
        // segment when there is a single segment.
        List segmented = viterbiSegment(list, 6, 1);
        Set segmentedWords = new LinkedHashSet();
        Iterator it = segmented.iterator();
        while (it.hasNext()) {
            segmentedWords.add((String) ((Pair) it.next()).getFirst());
        }
        // Syllables are joined with single spaces, so ["ni","hao"] becomes "ni hao", the key
        // format the predictor is queried with.
        String joined = CollectionsKt.joinToString(list, " ", "", "", -1, "...", null);
        String[] exact = predictor.lookup(joined);
        ArrayList exactWords = new ArrayList();
        String[] predictions = predictor.predict(joined.concat(" "), 4, false);
        ArrayList longerWords = new ArrayList();
        for (String word : predictions) {
            // Longer words have more characters than there are syllables and are not already among
            // the segmented results.
            if (word.length() > list.size() && !segmentedWords.contains(word)) {
                longerWords.add(word);
            }
        }
        Set prefixWords = new LinkedHashSet();
        // Counts run from size-1 down to 2; for 4 syllables the first 3 syllables are tried, then
        // the first 2. A one-syllable prefix is never tried.
        for (int count = list.size() - 1; 1 < count; count--) {
            String[] prefixMatches = predictor.lookup(CollectionsKt.joinToString(CollectionsKt.take(list, count), " ", "", "", -1, "...", null));
            // A prefix is kept only when the top match has exactly one character per syllable it
            // covers.
            if (!(prefixMatches.length == 0) && prefixMatches[0].length() == count) {
                prefixWords.add(prefixMatches[0]);
            }
        }
        if (!(exact.length == 0)) {
            for (String word : exact) {
                // Exact words must match the syllable count, must not be among the segmented
                // results and are capped at 8.
                if (word.length() == list.size() && !segmentedWords.contains(word) && exactWords.size() < 8) {
                    exactWords.add(word);
                }
            }
        }
        // Argument order is segmented, longer, prefix, exact; the single-syllable branch puts its
        // predictions in the second position.
        return new PhraseList(CollectionsKt.toList(segmentedWords), longerWords, CollectionsKt.toList(prefixWords), exactWords);
    }

    public List viterbiSegment(List list, int limit, int perSegment) {
        // Fewer than two syllables, or a non-positive limit, returns an empty list.
        if (list.size() < 2 || limit <= 0) {
            return EmptyList.INSTANCE;
        }
        int size = list.size();
        int slots = size + 1;
        float[] best = new float[slots];
        for (int index = 0; index < slots; index++) {
            best[index] = Float.NEGATIVE_INFINITY;
        }
        int[] back = new int[slots];
        for (int index = 0; index < slots; index++) {
            back[index] = -1;
        }
        best[0] = 0.0f;
        Predictor predictor = (Predictor) this.backend;
        // Best-scoring split into dictionary words of at most 8 syllables each.
        for (int end = 1; end <= size; end++) {
            for (int start = Math.max(0, end - 8); start < end; start++) {
                // Positions that no split reaches are skipped, so every recorded path starts at 0.
                if (best[start] != Float.NEGATIVE_INFINITY) {
                    String key = CollectionsKt.joinToString(list.subList(start, end), " ", "", "", -1, "...", null);
                    if (!(predictor.lookup(key).length == 0)) {
                        // The top score for a key is added to the best score up to start. The test
                        // is strictly greater and start rises, so on a tie the earliest start, and
                        // so the longest final word, is kept.
                        float score = best[start] + predictor.scores(key)[0];
                        if (score > best[end]) {
                            best[end] = score;
                            back[end] = start;
                        }
                    }
                }
            }
        }
        // back[size] stays -1 when no chain of dictionary words covers every syllable.
        if (back[size] < 0) {
            return EmptyList.INSTANCE;
        }
        ArrayList segments = new ArrayList();
        // Walks the back pointers from the end. With back[3]=1 and back[1]=0 this yields (1,3)
        // then (0,1), reversed below to (0,1),(1,3).
        for (int end = size; end > 0; end = back[end]) {
            segments.add(new Pair(Integer.valueOf(back[end]), Integer.valueOf(end)));
        }
        Collections.reverse(segments);
        ArrayList options = new ArrayList(CollectionsKt.collectionSizeOrDefault(segments, 10));
        Iterator it = segments.iterator();
        while (it.hasNext()) {
            Pair segment = (Pair) it.next();
            String key = CollectionsKt.joinToString(list.subList(((Number) segment.getFirst()).intValue(), ((Number) segment.getSecond()).intValue()), " ", "", "", -1, "...", null);
            String[] words = predictor.lookup(key);
            float[] scores = predictor.scores(key);
            // The threshold allows words within 4.0 of scores[0] when there are several segments
            // or perSegment > 1; otherwise only words scoring at least scores[0] pass.
            float threshold = (segments.size() > 1 || perSegment > 1) ? scores[0] - 4.0f : scores[0];
            IntProgression range = new IntRange(0, words.length - 1);
            ArrayList kept = new ArrayList();
            IntIterator indexIterator = range.iterator();
            while (indexIterator.hasNext()) {
                Object next = indexIterator.next();
                if (scores[((Number) next).intValue()] >= threshold) {
                    kept.add(next);
                }
            }
            // Up to 4 words per segment are kept when there are several segments, otherwise
            // perSegment.
            Iterable taken = CollectionsKt.take(kept, segments.size() > 1 ? 4 : perSegment);
            ArrayList wordOptions = new ArrayList(CollectionsKt.collectionSizeOrDefault(taken, 10));
            Iterator it2 = taken.iterator();
            while (it2.hasNext()) {
                int index = ((Number) it2.next()).intValue();
                wordOptions.add(new Pair(words[index], Float.valueOf(scores[index])));
            }
            options.add(wordOptions);
        }
        LinkedHashMap paths = new LinkedHashMap();
        // The paths map keeps insertion order, so results follow the depth-first order of the
        // options.
        collectPaths(paths, limit, options, 0, "", 0.0f);
        ArrayList result = new ArrayList(paths.size());
        for (Map.Entry entry : (Set<Map.Entry>) paths.entrySet()) {
            result.add(new Pair(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    /**
     * Uses the same split search but records the top word for each end and joins those words with
     * no separator. It returns null when no full split exists, including for an empty list, where
     * back[0] stays -1.
     */
    public String bestSegmentation(List list) {
        int size = list.size();
        int slots = size + 1;
        float[] best = new float[slots];
        for (int index = 0; index < slots; index++) {
            best[index] = Float.NEGATIVE_INFINITY;
        }
        int[] back = new int[slots];
        for (int index = 0; index < slots; index++) {
            back[index] = -1;
        }
        String[] words = new String[slots];
        best[0] = 0.0f;
        for (int end = 1; end <= size; end++) {
            for (int start = Math.max(0, end - 8); start < end; start++) {
                if (best[start] != Float.NEGATIVE_INFINITY) {
                    String key = CollectionsKt.joinToString(list.subList(start, end), " ", "", "", -1, "...", null);
                    Predictor predictor = (Predictor) this.backend;
                    String[] found = predictor.lookup(key);
                    if (!(found.length == 0)) {
                        float score = best[start] + predictor.scores(key)[0];
                        if (score > best[end]) {
                            best[end] = score;
                            back[end] = start;
                            // The word is stored together with back[end], so every end on the
                            // back-pointer chain has a word.
                            words[end] = found[0];
                        }
                    }
                }
            }
        }
        if (back[size] < 0) {
            return null;
        }
        ArrayList reversed = new ArrayList();
        for (int end = size; end > 0; end = back[end]) {
            String word = words[end];
            Intrinsics.checkNotNull(word);
            reversed.add(word);
        }
        return CollectionsKt.joinToString(CollectionsKt.asReversed(reversed), "", "", "", -1, "...", null);
    }

    public PinyinEngine(FanYunIME ime) {
        this.backend = ime;
    }

    /**
     * An empty list as backend: any method that casts backend to Predictor or FanYunIME throws on
     * this instance.
     */
    public PinyinEngine() {
        this.backend = new ArrayList();
    }

    public PinyinEngine(Predictor dict) {
        Intrinsics.checkNotNullParameter(dict, "dict");
        this.backend = dict;
    }
}
