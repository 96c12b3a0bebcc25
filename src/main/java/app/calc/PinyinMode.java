/*
 * An ImeKey carrying one flag; two instances are equal exactly when their simple flags match, and
 * the hash follows that flag so it stays consistent with equality.
 */
package app.calc;

public final class PinyinMode extends ImeKey {
    public final boolean simple;

    public PinyinMode(boolean simple) {
        this.simple = simple;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PinyinMode)) return false;
        PinyinMode otherKey = (PinyinMode) other;
        return this.simple == otherKey.simple;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.simple);
    }

    public final String toString() {
        return "PinyinMode(simple=" + this.simple + ")";
    }
}
