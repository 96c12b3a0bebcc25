package app.calc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 由制表符分隔的行构建的拼音表：每行为 拼音、声母、韵母，可选第四列数值。
 */
public final class PinyinDictionary {

    public final g.d_2 index;

    /** (initial, final) → pinyin */
    public final HashMap<g.a_2, String> pinyinByPair  = new HashMap<>();
    /** (initial, final) → fourth column as a number (0 if absent or unparsable) */
    public final HashMap<g.a_2, Double> toneByPair   = new HashMap<>();
    /** pinyin → initial */
    public final HashMap<String, String>          pinyinToInitial = new HashMap<>();

    public PinyinDictionary(t.d_2 source) {
        for (Iterator<String> it = source.iterator(); it.hasNext(); ) {
            String line = it.next();
            List<String> fields = u.e_2.b0(line, new char[]{'\t'});
            if (fields.size() < 3) continue; // skip lines with fewer than three columns
            String initial = (String) fields.get(1);
            String finalPart = (String) fields.get(2);
            g.a_2 key = new g.a_2(initial, finalPart);
            // A later line with the same initial and final overwrites the earlier one.
            // pinyinToInitial likewise keeps the last initial seen for a pinyin.
            pinyinByPair.put(key, fields.get(0));
            pinyinToInitial.put(fields.get(0), fields.get(1));
            HashMap<g.a_2, Double> toneByPair = this.toneByPair;
            String tone = (String) h.j_2.c0(fields, 3);
            Double parsed = tone != null ? u.k_2.H(tone) : null;
            toneByPair.put(key, parsed != null ? parsed : 0.0);
        }
        // Built last, so the task it receives sees all three maps already filled.
        this.index = new g.d_2(new PinyinTask(4, this));
    }

    public final Syllable find(String initial, String finalPart) {
        String py = (String) this.pinyinByPair.get(new g.a_2(initial, finalPart));
        // Returns null when the initial-final pair is not in the table.
        return py != null ? new Syllable(initial, finalPart, py) : null;
    }

    public final ArrayList<Syllable> findByInitial(String initial) {
        Set entries = this.pinyinByPair.entrySet();
        List matches = new ArrayList();
        for (Object element : entries) {
            Map.Entry entry = (Map.Entry) element;
            // Scans every pair on each call. Matching uses Objects.equals, so a null initial
            // matches only null initials.
            if (Objects.equals(((g.a_2) entry.getKey()).a, initial)) {
                matches.add(element);
            }
        }
        FrequencyComparator bySuggestion = new FrequencyComparator(this, 1);
        Iterable sorted = h.j_2.j0(matches, new ComparatorOrderedList(bySuggestion, 2));
        ArrayList<Syllable> result = new ArrayList<>(h.l_2.N(sorted));
        for (Object entry : sorted) {
            Map.Entry e = (Map.Entry) entry;
            String initialValue = (String) ((g.a_2) e.getKey()).a;
            String finalValue = (String) ((g.a_2) e.getKey()).b;
            Object pinyinValue = e.getValue();
            String pinyin = (String) pinyinValue;
            // Builds new Syllable objects on each call, in the sorted order.
            result.add(new Syllable(initialValue, finalValue, pinyin));
        }
        return result;
    }
}
