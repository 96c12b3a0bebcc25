/*
 * An ImeKey value holding a replacement text and a del count. Equality, hashing and the
 * Replace(...) text form all use both fields.
 */
package app.calc;

import kotlin.jvm.internal.Intrinsics;

public final class ReplaceRule extends ImeKey {
    public final String text;
    public final int del;

    public ReplaceRule(String text, int del) {
        this.text = text;
        this.del = del;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ReplaceRule)) return false;
        ReplaceRule replaceRule = (ReplaceRule) obj;
        if (!Intrinsics.areEqual((Object) this.text, (Object) replaceRule.text)) {
            return false;
        }
        return this.del == replaceRule.del;
    }

    public int hashCode() {
        // Combines the text hash and del with multiplier 31, so it is consistent with equals.
        return (this.text.hashCode() * 31) + Integer.hashCode(this.del);
    }

    public String toString() {
        return "Replace(text=" + this.text + ", del=" + this.del + ')';
    }
}
