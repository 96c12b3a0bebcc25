/*
 * Value object holding an expression string and an int length, compared by both fields.
 */
package app.calc;

import kotlin.jvm.internal.Intrinsics;

public final class Expr extends ImeUtilsKt
{
    public final String expr;
    public final int rawLen;

    public Expr(String expr, int rawLen)
    {
        this.expr = expr;
        this.rawLen = rawLen;
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this == other) return true;
        if (!(other instanceof Expr)) return false;
        Expr expr = (Expr) other;
        if (!Intrinsics.areEqual(this.expr, expr.expr)) return false;
        if (rawLen != expr.rawLen) return false;
        return true;
    }

    @Override
    public final int hashCode()
    {
        // Hash is rawLen plus 31 times the string hash, so expr must be non-null here even though
        // equals tolerates null; e.g. expr "ab" (hash 3105) with rawLen 2 gives 96257.
        return Integer.hashCode(rawLen) + (expr.hashCode() * 31);
    }

    @Override
    public final String toString()
    {
        return "Expr(expr=" + expr + ", rawLen=" + rawLen + ")";
    }
}
