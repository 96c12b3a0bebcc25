/*
 * An ImeKey that carries one text string. Two instances are equal exactly when both are FinalPart
 * with equal strings, and the hash is the string's, so they work as keys in hash maps and sets.
 */
package app.calc;

public final class FinalPart extends ImeKey {

    public final String text;

    public FinalPart(String text) {
        super();
        // A null text is rejected, with the message naming "final".
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "final");
        this.text = text;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FinalPart)) return false;
        FinalPart fp = (FinalPart)other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.text, fp.text)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return this.text.hashCode();
    }

    @Override
    public String toString() {
        return "Final(final=" + this.text + ")";
    }
}
