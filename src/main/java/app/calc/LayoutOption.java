/*
 * An ImeKey wrapping an InputScheme. Two options are equal when they hold the same scheme
 * reference, and the hash is taken from the scheme.
 */
package app.calc;

public final class LayoutOption extends ImeKey {

    public final InputScheme scheme;

    public LayoutOption(InputScheme scheme) {
        super();
        this.scheme = scheme;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LayoutOption)) return false;
        LayoutOption lo = (LayoutOption)other;
        if (this.scheme != lo.scheme) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return this.scheme.hashCode();
    }

    @Override
    public String toString() {
        return "LayoutOption(scheme=" + this.scheme + ")";
    }
}
