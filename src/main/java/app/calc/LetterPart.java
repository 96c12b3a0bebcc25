/*
 * An ImeKey holding a single char. It equals another LetterPart with the same char, and its hash
 * is Character.hashCode, which is the char's numeric value.
 */
package app.calc;

public final class LetterPart extends ImeKey {

    public final char letter;

    public LetterPart(char letter) {
        this.letter = letter;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LetterPart)) return false;
        LetterPart lp = (LetterPart)other;
        if (this.letter != lp.letter) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Character.hashCode(this.letter);
    }

    @Override
    public String toString() {
        return "Letter(c=" + this.letter + ")";
    }
}
