package app.calc;

import java.util.List;

import runtime.Checks;

/**
 * Holder for four phrase lists. equals compares all four. hashCode combines them in the order
 * full, longer, shorter, rare with factor 31, and throws if any list is null.
 */
public final class PhraseList {
    public final List full;
    public final List longer;
    public final List shorter;
    public final List rare;

    public PhraseList(List full, List longer, List shorter, List rare) {
        this.full = full;
        this.longer = longer;
        this.shorter = shorter;
        this.rare = rare;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PhraseList)) return false;
        PhraseList phraseList = (PhraseList) obj;
        if (!Checks.areEqual(this.full, phraseList.full)) {
            return false;
        }
        if (!Checks.areEqual(this.longer, phraseList.longer)) {
            return false;
        }
        if (!Checks.areEqual(this.shorter, phraseList.shorter)) {
            return false;
        }
        return Checks.areEqual(this.rare, phraseList.rare);
    }

    public int hashCode() {
        return (((((this.full.hashCode() * 31) + this.longer.hashCode()) * 31) + this.shorter.hashCode()) * 31)
                + this.rare.hashCode();
    }

    public String toString() {
        return "PhraseList(full=" + this.full + ", longer=" + this.longer + ", shorter=" + this.shorter + ", rare=" + this.rare + ')';
    }
}
