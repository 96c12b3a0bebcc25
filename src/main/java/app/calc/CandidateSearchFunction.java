/*
 * Two-stage search that fills alternatives into a list of segments, asks the engine's Predictor
 * for words, and keeps the best record per word in a shared map. The kind-1 instance (first
 * constructor) receives positions and gathers the alternative lists stored at those positions of
 * segments. It then calls PinyinEngine.cartesianProduct with a kind-0 instance as the callback.
 * That instance gets this one's indices list as its base and the positions as the slots to
 * overwrite. The kind-0 instance writes each chosen list into a copy of the base, queries the
 * predictor, and updates bestByWord. Both stages share the same bestByWord map.
 */
package app.calc;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CandidateSearchFunction extends Lambda implements Function1 {
    /**
     * 1 from the first constructor (expansion stage), 0 from the second (scoring stage).
     */
    public final int kind;
    public final PinyinEngine engine;
    public final List segments;
    public final List indices;
    public final int maxLength;
    /**
     * Shared by both stages and every combination; it maps a word to its highest-scoring
     * WordRecord.
     */
    public final LinkedHashMap bestByWord;

    public CandidateSearchFunction(PinyinEngine engine, ArrayList segments, List indices, int maxLength, LinkedHashMap bestByWord) {
        super(1);
        this.kind = 1;
        this.engine = engine;
        this.segments = segments;
        this.indices = indices;
        this.maxLength = maxLength;
        this.bestByWord = bestByWord;
    }

    @Override
    public final Object invoke(final Object obj) {
        switch (this.kind) {
            case 0:
                List list = (List) obj;
                Intrinsics.checkNotNullParameter(list, "chosen");
                // Works on a copy so each chosen list starts from the unchanged base; writing into
                // segments itself would carry one combination's choices into the next.
                ArrayList filled = (ArrayList) CollectionsKt.toMutableList(this.segments);
                int i = 0;
                // Pairs the i-th slot in indices with the i-th item of chosen. chosen must be at
                // least as long as indices, or list.get throws.
                for (Object obj2 : this.indices) {
                    int i2 = i + 1;
                    if (i < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    filled.set(((Number) obj2).intValue(), list.get(i));
                    i = i2;
                }
                // Builds a space-separated query. Example: base ["ni","?"] with indices [1] and
                // chosen ["hao"] gives "ni hao".
                String query = CollectionsKt.joinToString(filled, " ", "", "", -1, "...", null);
                PinyinEngine pinyinEngine = this.engine;
                String[] words = ((Predictor) pinyinEngine.backend).predict(query);
                // The loop reads scores[i] for each words[i] and stops at the first score under
                // the threshold. So it relies on scores matching words in length and order, best
                // first.
                float[] scores = ((Predictor) pinyinEngine.backend).scores(query);
                // Returning here also avoids reading scores[0] from an empty result.
                if (words.length == 0) {
                    return Unit.INSTANCE;
                }
                // Keep at most three words of the wanted length scoring within 4 of the best one.
                float threshold = scores[0] - 4.0f;
                // The same segments joined with no separator, e.g. "nihao", stored as the record's
                // text.
                String joinedText = CollectionsKt.joinToString(filled, "", "", "", -1, "...", null);
                int length = words.length;
                int taken = 0;
                for (int i4 = 0; i4 < length; i4++) {
                    // Example: best score 10.0 gives threshold 6.0, so 7.5 is kept and 5.9 ends
                    // the scan. Because the test is !(a < b), a NaN score passes.
                    if (!(scores[i4] < threshold)) {
                        // Only words of exactly maxLength count. Shorter or longer ones are
                        // skipped without ending the loop.
                        if (words[i4].length() == this.maxLength) {
                            Map map = this.bestByWord;
                            WordRecord wordRecord = (WordRecord) map.get(words[i4]);
                            // Replaces an existing record only on a strictly higher score, so on a
                            // tie the earlier record stays.
                            if (wordRecord == null || scores[i4] > wordRecord.score) {
                                // toList and toSet snapshot filled and indices, so later
                                // combinations cannot change a stored record.
                                map.put(words[i4], new WordRecord(words[i4], joinedText, scores[i4], CollectionsKt.toList(filled), CollectionsKt.toSet(this.indices)));
                            }
                            // Counts matching words whether or not they replaced a record, so
                            // three matches end the scan.
                            taken++;
                            if (taken >= 3) {
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
                return Unit.INSTANCE;
            default:
                List list2 = (List) obj;
                Intrinsics.checkNotNullParameter(list2, "positions");
                // For each received position, gathers the list of alternatives at that position of
                // segments. Example: positions [1] with segments [["ni"],["hao","hai"]] gives
                // [["hao","hai"]].
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list2, 10));
                Iterator it = list2.iterator();
                while (it.hasNext()) {
                    int intValue = ((Number) it.next()).intValue();
                    arrayList.add((List) this.segments.get(intValue));
                }
                int maxLength = this.maxLength;
                LinkedHashMap map2 = this.bestByWord;
                List list3 = this.indices;
                PinyinEngine pinyinEngine2 = this.engine;
                // The scoring function gets this instance's indices as its base list and the
                // positions as its slots, so each chosen list lines up with positions. It also
                // gets a fresh accumulator sized to the number of alternative lists.
                PinyinEngine.cartesianProduct(arrayList, new CandidateSearchFunction(list3, list2, pinyinEngine2, maxLength, map2), new ArrayList(arrayList.size()), 0);
                return Unit.INSTANCE;
        }
    }

    public CandidateSearchFunction(List segments, List indices, PinyinEngine engine, int maxLength, LinkedHashMap bestByWord) {
        super(1);
        this.kind = 0;
        this.segments = segments;
        this.indices = indices;
        this.engine = engine;
        this.maxLength = maxLength;
        this.bestByWord = bestByWord;
    }
}
