/*
 * An ImeKey value for a single keypad digit character. It is compared and hashed by that char
 * alone, and prints as T9(d=<digit>).
 */
package app.calc;

public final class T9Key extends ImeKey {
    public final char digit;

    public T9Key(char digit) {
        this.digit = digit;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof T9Key)) return false;
        return this.digit == ((T9Key) obj).digit;
    }

    public int hashCode() {
        return Character.hashCode(this.digit);
    }

    public String toString() {
        return "T9(d=" + this.digit + ')';
    }
}
