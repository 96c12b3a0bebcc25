/*
 * Immutable display label tying an ImeKey to its text and an optional secondary string, with value
 * equality over all three fields.
 */
package app.calc;

import payload.PaintFactory;
import kotlin.jvm.internal.Intrinsics;

public final class Label
{
    public final ImeKey key;
    public final String text;
    public final String sub;

    public Label(ImeKey key, String text)
    {
        this(key, text, "");
    }

    public Label(ImeKey key, String text, String sub)
    {
        // text and sub are null-checked but key is not; hashCode calls key.hashCode(), so a label
        // with a null key can be compared but not hashed.
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(sub, "sub");
        this.key = key;
        this.text = text;
        this.sub = sub;
    }

    public final ImeKey getKey()
    {
        return key;
    }

    /**
     * Same value as getLabel.
     */
    public final String getText()
    {
        return text;
    }

    /** The shown text, which Kotlin code reads as {@code label}. */
    public final String getLabel()
    {
        return text;
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this == other) return true;
        if (!(other instanceof Label)) return false;
        Label label = (Label) other;
        if (!Intrinsics.areEqual(key, label.key)) return false;
        if (!Intrinsics.areEqual(text, label.text)) return false;
        if (!Intrinsics.areEqual(sub, label.sub)) return false;
        return true;
    }

    @Override
    public final int hashCode()
    {
        // Built only from fields that equals compares, so equal labels hash alike.
        return sub.hashCode() + PaintFactory.hashString(text, key.hashCode() * 31, 31);
    }

    @Override
    public final String toString()
    {
        return "Label(key=" + key + ", text=" + text + ", sub=" + sub + ")";
    }
}
