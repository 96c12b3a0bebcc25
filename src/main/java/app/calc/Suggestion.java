/*
 * An ImeKey value wrapping one text. Two Suggestions are equal when their texts are equal, and the
 * hash is the text's hash.
 */
package app.calc;

import kotlin.jvm.internal.Intrinsics;

public final class Suggestion extends ImeKey {
    public final String text;

    public Suggestion(String text) {
        // text must not be null, because hashCode calls text.hashCode().
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Suggestion)) return false;
        return Intrinsics.areEqual((Object) this.text, (Object) ((Suggestion) obj).text);
    }

    public int hashCode() {
        return this.text.hashCode();
    }

    public String toString() {
        return "Suggestion(text=" + this.text + ')';
    }
}
