package app.calc;

/** A board candidate and how many typed characters, apostrophes included, it consumes. */
public final class WordMatch {
    public final String word;
    public final int consumed;

    public WordMatch(String word, int consumed) {
        this.word = word;
        this.consumed = consumed;
    }
}
