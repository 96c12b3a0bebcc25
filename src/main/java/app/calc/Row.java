/*
 * Immutable row with a label, an insert string and an int deleteBefore count, compared by all
 * three fields.
 */
package app.calc;

import payload.PaintFactory;
import kotlin.jvm.internal.Intrinsics;

public final class Row
{
    public final String label;
    public final String insert;
    public final int deleteBefore;

    public Row(String label, String insert, int deleteBefore)
    {
        // label and insert are null-checked; there is no range check on deleteBefore.
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(insert, "insert");
        this.label = label;
        this.insert = insert;
        this.deleteBefore = deleteBefore;
    }

    /**
     * Copy helper: returns a new Row with the same label and insert but the given deleteBefore,
     * leaving row unchanged.
     */
    public static Row withDeleteBefore(Row row, int deleteBefore)
    {
        return new Row(row.label, row.insert, deleteBefore);
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this == other) return true;
        if (!(other instanceof Row)) return false;
        Row row = (Row) other;
        if (!Intrinsics.areEqual(label, row.label)) return false;
        if (!Intrinsics.areEqual(insert, row.insert)) return false;
        if (deleteBefore != row.deleteBefore) return false;
        return true;
    }

    @Override
    public final int hashCode()
    {
        // Adds deleteBefore to PaintFactory.hashString called with insert and label.hashCode() *
        // 31; only fields that equals compares feed it, so equal rows hash alike.
        return Integer.hashCode(deleteBefore) + PaintFactory.hashString(insert, label.hashCode() * 31, 31);
    }

    @Override
    public final String toString()
    {
        return "Row(label=" + label + ", insert=" + insert + ", deleteBefore=" + deleteBefore + ")";
    }
}
