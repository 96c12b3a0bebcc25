package app.calc;

import java.util.List;
import java.util.Set;

/**
 * One fuzzy reading of a word: the word, its syllables joined without spaces, its weight, the
 * syllables it was looked up under, and the positions whose syllable was swapped for a fuzzy one.
 */
public final class WordRecord {
    public final String word;
    public final String pinyin;
    public final float score;
    public final List<String> syllables;
    public final Set<Integer> fuzzyPositions;

    public WordRecord(String word, String pinyin, float score, List<String> syllables, Set<Integer> fuzzyPositions) {
        this.word = word;
        this.pinyin = pinyin;
        this.score = score;
        this.syllables = syllables;
        this.fuzzyPositions = fuzzyPositions;
    }
}
