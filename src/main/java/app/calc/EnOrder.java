/*
 * A key carrying one flag for letter order. Equality and hashing depend only on that flag, so any
 * two instances with the same qwerty value are interchangeable as map keys or in comparisons.
 */
package app.calc;

public final class EnOrder extends ImeKey {
    public final boolean qwerty;

    public EnOrder(final boolean qwerty) {
        super();
        this.qwerty = qwerty;
    }

    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EnOrder)) {
            return false;
        }
        final EnOrder byCurrentAction = (EnOrder)obj;
        return this.qwerty == byCurrentAction.qwerty;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.qwerty);
    }

    @Override
    public final String toString() {
        final StringBuilder append = new StringBuilder().append("EnOrder(qwerty=");
        final boolean b = this.qwerty;
        final StringBuilder append2 = append.append(b).append(')');
        return append2.toString();
    }
}
