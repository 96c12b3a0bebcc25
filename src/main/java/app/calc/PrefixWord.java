/*
 * Pairs a word with how many leading syllables it spans: segmentCount 2 means it covers syllables
 * 0 and 1.
 */
package app.calc;

/** A dictionary word that covers the first segmentCount syllables of a split. */
public final class PrefixWord {
    public final String word;
    public final int segmentCount;

    public PrefixWord(String word, int segmentCount) {
        this.word = word;
        this.segmentCount = segmentCount;
    }
}
