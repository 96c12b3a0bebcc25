package app.calc;

/**
 * Holds the given arrays by reference, so later changes by the caller remain visible.
 */
public final class PinyinTable {
    public final String[] initials;
    public final String[][] syllables;

    public PinyinTable(String[] initials, String[][] syllables) {
        this.initials = initials;
        this.syllables = syllables;
    }
}
