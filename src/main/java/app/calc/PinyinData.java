/*
 * Groups three views of syllable data: the full list, syllables grouped by initial, and a lookup
 * by pinyin string.
 */
package app.calc;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PinyinData {
    public final List<Syllable> syllables;
    /**
     * Passed in as a LinkedHashMap, so iteration follows the caller's insertion order.
     */
    public final Map<String, List<Syllable>> byInitial;
    public final Map<String, Syllable> byPinyin;

    public PinyinData(List<Syllable> syllables,
                      LinkedHashMap<String, List<Syllable>> byInitial,
                      HashMap<String, Syllable> byPinyin) {
        this.syllables = syllables;
        this.byInitial = byInitial;
        this.byPinyin  = byPinyin;
    }
}
