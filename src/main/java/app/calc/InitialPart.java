/*
 * An ImeKey that carries an initial string. Equality requires another InitialPart with an equal
 * string, and the hash is that string's hash, so the value alone decides identity in maps and
 * sets.
 */
package app.calc;

public final class InitialPart extends ImeKey {

    public final String initial;

    public InitialPart(String initial) {
        super();
        // A null initial is rejected before the field is set.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(initial, "initial");
        this.initial = initial;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof InitialPart)) return false;
        InitialPart ip = (InitialPart)other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.initial, ip.initial)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return this.initial.hashCode();
    }

    @Override
    public String toString() {
        return "Initial(initial=" + this.initial + ")";
    }
}
