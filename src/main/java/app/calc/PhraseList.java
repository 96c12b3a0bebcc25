/*
 * A value holder for four string lists, full, longer, shorter and rare. Equality, hashing and the
 * text form are all built from the four lists in that field order.
 */
package app.calc;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PhraseList {
    public final List<String> full;
    public final List<String> longer;
    public final List<String> shorter;
    public final List<String> rare;

    public PhraseList(List full, List longer, List shorter, List rare) {
        this.full = full;
        this.longer = longer;
        this.shorter = shorter;
        this.rare = rare;
    }

    /**
     * Two PhraseLists are equal only when each of the four pairs of lists is equal element by
     * element under List.equals.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PhraseList)) return false;
        PhraseList phraseList = (PhraseList) obj;
        if (!Intrinsics.areEqual(this.full, phraseList.full)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.longer, phraseList.longer)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.shorter, phraseList.shorter)) {
            return false;
        }
        return Intrinsics.areEqual(this.rare, phraseList.rare);
    }

    public int hashCode() {
        // Folds the four list hashes in field order with multiplier 31, matching what equals
        // compares.
        return (((((this.full.hashCode() * 31) + this.longer.hashCode()) * 31) + this.shorter.hashCode()) * 31)
                + this.rare.hashCode();
    }

    public String toString() {
        return "PhraseList(full=" + this.full + ", longer=" + this.longer + ", shorter=" + this.shorter + ", rare=" + this.rare + ')';
    }
}
