package app.calc;

import g.f_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CandidateSearchFunction extends q.g_2 implements p.l_2 {
    public final int kind;
    public final PinyinEngine engine;
    public final List segments;
    public final List indices;
    public final int maxLength;
    public final LinkedHashMap bestByWord;

    public CandidateSearchFunction(PinyinEngine engine, ArrayList segments, List indices, int maxLength, LinkedHashMap bestByWord) {
        this.kind = 1;
        this.engine = engine;
        this.segments = segments;
        this.indices = indices;
        this.maxLength = maxLength;
        this.bestByWord = bestByWord;
    }

    @Override
    public final Object b(final Object obj) {
        // Kind 1 picks which segment lists to combine. Kind 0 receives each combination, queries
        // the engine and keeps the best-scoring words of length maxLength.
        switch (this.kind) {
            case 0:
                List list = (List) obj;
                q.f_2.f(list, "chosen");
                ArrayList filled = h.j_2.r0(this.segments);
                int i = 0;
                for (Object obj2 : this.indices) {
                    int i2 = i + 1;
                    if (i < 0) {
                        h.k_2.M();
                        throw null;
                    }
                    // Each chosen item overwrites the entry at its recorded index, so chosen and
                    // indices must have the same order and length.
                    filled.set(((Number) obj2).intValue(), list.get(i));
                    i = i2;
                }
                String query = h.j_2.d0(filled, " ", null, null, null, 62);
                PinyinEngine pinyinEngine = this.engine;
                // The query and the stored text are built from the same filled list, with " " and
                // "" as separators.
                String[] words = ((Predictor) pinyinEngine.backend).predict(query);
                float[] scores = ((Predictor) pinyinEngine.backend).scores(query);
                if (words.length == 0) {
                    // No predictions leaves bestByWord unchanged.
                    return f_2.c;
                }
                // Keep at most three words of the wanted length scoring within 4 of the best one.
                float threshold = scores[0] - 4.0f;
                String joinedText = h.j_2.d0(filled, "", null, null, null, 62);
                int length = words.length;
                int taken = 0;
                for (int i4 = 0; i4 < length; i4++) {
                    // Stops at the first score below the threshold; this treats scores[0] as the
                    // top score.
                    if (!(scores[i4] < threshold)) {
                        if (words[i4].length() == this.maxLength) {
                            Map map = this.bestByWord;
                            WordRecord wordRecord = (WordRecord) map.get(words[i4]);
                            // A word already present is replaced only by a strictly higher score.
                            if (wordRecord == null || scores[i4] > wordRecord.score) {
                                map.put(words[i4], new WordRecord(words[i4], joinedText, scores[i4], h.j_2.q0(filled), h.j_2.t0(this.indices)));
                            }
                            // The count includes words whose stored record was not replaced.
                            taken++;
                            if (taken >= 3) {
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
                return f_2.c;
            default:
                List list2 = (List) obj;
                q.f_2.f(list2, "positions");
                ArrayList arrayList = new ArrayList(h.l_2.N(list2));
                Iterator it = list2.iterator();
                while (it.hasNext()) {
                    int intValue = ((Number) it.next()).intValue();
                    arrayList.add((List) this.segments.get(intValue));
                }
                int maxLength = this.maxLength;
                LinkedHashMap map2 = this.bestByWord;
                List list3 = this.indices;
                PinyinEngine pinyinEngine2 = this.engine;
                // The child gets this object's indices as its segments and the positions as its
                // indices; each combination therefore fills those positions.
                PinyinEngine.cartesianProduct(arrayList, new CandidateSearchFunction(list3, list2, pinyinEngine2, maxLength, map2), new ArrayList(arrayList.size()), 0);
                return f_2.c;
        }
    }

    public CandidateSearchFunction(List segments, List indices, PinyinEngine engine, int maxLength, LinkedHashMap bestByWord) {
        this.kind = 0;
        this.segments = segments;
        this.indices = indices;
        this.engine = engine;
        this.maxLength = maxLength;
        this.bestByWord = bestByWord;
    }
}
