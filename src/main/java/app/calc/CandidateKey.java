/*
 * A key that carries a candidate position, compared by value so that two separately created keys
 * for the same index count as the same key.
 */
package app.calc;

public final class CandidateKey extends ImeKey {
    public final int index;

    public CandidateKey(final int index) {
        super();
        this.index = index;
    }

    /**
     * Equality and hashCode both rest on index alone, which keeps them consistent for hashed
     * collections.
     */
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CandidateKey)) {
            return false;
        }
        final CandidateKey byCurrentAction = (CandidateKey)obj;
        return this.index == byCurrentAction.index;
    }

    public final int hashCode() {
        return Integer.hashCode(this.index);
    }

    @Override
    public final String toString() {
        final StringBuilder append = new StringBuilder().append("CandidateKey(index=");
        final int index = this.index;
        final StringBuilder append2 = append.append(index).append(')');
        return append2.toString();
    }
}
