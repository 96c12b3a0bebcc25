/*
 * Immutable value pairing a CardKind and a title with a list of rows, with value equality over all
 * three fields.
 */
package app.calc;

import payload.PaintFactory;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class Card
{
    public final CardKind kind;
    public final String title;
    public final List<Row> rows;

    public Card(CardKind kind, String title, List rows)
    {
        // Only title is checked for null here; kind and rows are not, yet hashCode dereferences
        // both, so they must be non-null before a card is hashed.
        Intrinsics.checkNotNullParameter(title, "title");
        this.kind = kind;
        this.title = title;
        this.rows = rows;
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this == other) return true;
        if (!(other instanceof Card)) return false;
        Card card = (Card) other;
        if (kind != card.kind) return false;
        if (!Intrinsics.areEqual(title, card.title)) return false;
        if (!Intrinsics.areEqual(rows, card.rows)) return false;
        return true;
    }

    @Override
    public final int hashCode()
    {
        // Every input here is a field that equals compares, so equal cards give equal hashes.
        return rows.hashCode() + PaintFactory.hashString(title, kind.hashCode() * 31, 31);
    }

    @Override
    public final String toString()
    {
        return "Card(kind=" + kind + ", title=" + title + ", rows=" + rows + ")";
    }
}
