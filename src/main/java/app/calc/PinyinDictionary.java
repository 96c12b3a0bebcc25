/*
 * Builds three lookup tables from tab-separated lines in one pass: pinyin by (initial, final), a
 * fourth-column number by (initial, final), and initial by pinyin. find answers one pair, and
 * initialOf maps a pinyin back to its initial. findByInitial collects every syllable with a given
 * initial and orders them with FrequencyComparator wrapped in RankedComparator.
 * syllableFrequencies is computed by a PinyinTask on first access.
 */
package app.calc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;

/**
 * 由制表符分隔的行构建的拼音表：每行为 拼音、声母、韵母，可选第四列数值。
 */
public final class PinyinDictionary {

    public final Lazy<Map<String, Double>> syllableFrequencies;

    /** (initial, final) → pinyin */
    public final HashMap<Pair, String> pinyinByPair  = new HashMap<>();
    /** (initial, final) → fourth column as a number (0 if absent or unparsable) */
    public final HashMap<Pair, Double> frequencyByPair   = new HashMap<>();
    /** pinyin → initial */
    public final HashMap<String, String>          pinyinToInitial = new HashMap<>();

    public PinyinDictionary(Sequence<String> source) {
        for (Iterator<String> it = source.iterator(); it.hasNext(); ) {
            String line = it.next();
            // split keeps empty fields, so "a\t\tb" yields three fields with an empty initial.
            List<String> fields = StringsKt.split(line, new char[]{'\t'}, false, 0);
            if (fields.size() < 3) continue; // skip lines with fewer than three columns
            String initial = (String) fields.get(1);
            String finalPart = (String) fields.get(2);
            Pair key = new Pair(initial, finalPart);
            // A later line with the same (initial, final) pair or the same pinyin overwrites the
            // earlier value, so the last occurrence wins.
            pinyinByPair.put(key, fields.get(0));
            pinyinToInitial.put(fields.get(0), fields.get(1));
            // Columns after the fourth are ignored.
            String frequency = CollectionsKt.getOrNull(fields, 3);
            Double parsed = frequency != null ? StringsKt.toDoubleOrNull(frequency) : null;
            frequencyByPair.put(key, parsed != null ? parsed : 0.0);
        }
        // The lazy task is created only after the loop has filled the tables, and it runs on the
        // first read of syllableFrequencies, not here.
        this.syllableFrequencies = (Lazy) LazyKt.lazy(new PinyinTask(4, this));
    }

    public final Syllable find(String initial, String finalPart) {
        // Builds a new Syllable on every call, or returns null for an unknown pair.
        String py = this.pinyinByPair.get(new Pair(initial, finalPart));
        return py != null ? new Syllable(initial, finalPart, py) : null;
    }

    public final ArrayList<Syllable> findByInitial(String initial) {
        // Scans every entry of the table, matching on the initial alone.
        Set entries = this.pinyinByPair.entrySet();
        List matches = new ArrayList();
        for (Object element : entries) {
            Map.Entry entry = (Map.Entry) element;
            if (Objects.equals(((Pair) entry.getKey()).getFirst(), initial)) {
                matches.add(element);
            }
        }
        FrequencyComparator byFrequency = new FrequencyComparator(this, 1);
        // The matches are ordered by the wrapped comparators before they are turned into
        // Syllables, so the result follows that order. An unknown initial yields an empty list.
        Iterable sorted = CollectionsKt.sortedWith(matches, new RankedComparator(byFrequency, 2));
        ArrayList<Syllable> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        for (Object entry : sorted) {
            Map.Entry e = (Map.Entry) entry;
            String initialValue = (String) ((Pair) e.getKey()).getFirst();
            String finalValue = (String) ((Pair) e.getKey()).getSecond();
            Object pinyinValue = e.getValue();
            String pinyin = (String) pinyinValue;
            result.add(new Syllable(initialValue, finalValue, pinyin));
        }
        return result;
    }

    /** The initial of a pinyin, or null when the table does not hold it. */
    public final String initialOf(String pinyin) {
        return pinyinToInitial.get(pinyin);
    }
}
