/*
 * Pairs an array of codes with an array of word arrays, keeping both references as passed.
 */
package app.calc;

public final class PinyinTable {
    public final String[] codes;
    public final String[][] words;

    public PinyinTable(String[] codes, String[][] words) {
        this.codes = codes;
        this.words = words;
    }
}
