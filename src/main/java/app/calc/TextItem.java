/*
 * ImeKey subtype carrying one non-null text string, with equality and hashing by that text alone.
 */
package app.calc;

import kotlin.jvm.internal.Intrinsics;

public final class TextItem extends ImeKey
{
    public final String text;

    public TextItem(String text)
    {
        super();
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
    }

    public final String getText()
    {
        return text;
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this == other) return true;
        if (!(other instanceof TextItem)) return false;
        TextItem item = (TextItem) other;
        if (!Intrinsics.areEqual(text, item.text)) return false;
        return true;
    }

    @Override
    public final int hashCode()
    {
        // Matches String.hashCode, so equal texts give equal hashes.
        return text.hashCode();
    }

    @Override
    public final String toString()
    {
        // Prints as Text(...) rather than the class name.
        return "Text(text=" + text + ")";
    }
}
