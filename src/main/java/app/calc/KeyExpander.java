/*
 * Turns a pinyin string into every Syllable of the dictionary spelled that way. It scans
 * pinyinByPair and builds one Syllable per matching (first, second) key, carrying the matched
 * pinyin along.
 */
package app.calc;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

/** Maps a pinyin of {@link #table} to the table's syllables spelled that way. */
public final class KeyExpander extends Lambda implements Function1 {
    public final PinyinDictionary table;
    public final int kind;

    public KeyExpander(PinyinDictionary table, int kind) {
        // Arity 1, as the Function1 contract expects.
        super(1);
        this.table = table;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object pinyin) {
        ArrayList<Syllable> syllables = new ArrayList<>();
        // A full linear scan: unknown pinyin gives an empty list, and a pinyin shared by several
        // pairs gives one Syllable each, in the map's iteration order.
        for (Map.Entry<Pair, String> entry : table.pinyinByPair.entrySet()) {
            if (entry.getValue().equals(pinyin)) {
                syllables.add(new Syllable((String) entry.getKey().getFirst(), (String) entry.getKey().getSecond(), entry.getValue()));
            }
        }
        return syllables;
    }
}
