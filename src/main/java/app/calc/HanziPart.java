/*
 * An ImeKey that carries a text string, readable through getText. Two instances are equal only
 * when both are HanziPart with equal strings, and the hash is the string's hash, so equal parts
 * collide in hash maps and sets.
 */
package app.calc;

public final class HanziPart extends ImeKey {

    public final String text;

    public HanziPart(String text) {
        super();
        // A null text is rejected before the field is set.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof HanziPart)) return false;
        HanziPart hp = (HanziPart)other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.text, hp.text)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return this.text.hashCode();
    }

    @Override
    public String toString() {
        return "Hanzi(text=" + this.text + ")";
    }
}
