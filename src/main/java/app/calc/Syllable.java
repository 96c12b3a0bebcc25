/*
 * Value type for one pinyin syllable, with equality and hashing over initial, final and full
 * pinyin, and a display form without the initial.
 */
package app.calc;

import java.util.Objects;

import kotlin.text.StringsKt;

/** 拼音音节：声母、韵母与完整拼音 */
public final class Syllable {
    public final String initial, finalPart, pinyin;

    public Syllable(String initial, String finalPart, String pinyin) {
        this.initial   = initial;
        this.finalPart = finalPart;
        this.pinyin    = pinyin;
    }

    /** Pinyin with the initial removed and 'v' written as 'ü'. */
    public String toDisplayPinyin() {
        // Worked example: initial "l" and pinyin "lv" give "v" and then "ü". If the pinyin does
        // not start with the initial, removePrefix leaves it whole.
        String stripped = StringsKt.removePrefix(pinyin, initial);
        return StringsKt.replace(stripped, 'v', 'ü', false);
    }

    public String getPinyin() {
        return pinyin;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Syllable)) {
            return false;
        }
        Syllable other = (Syllable) o;
        // Two syllables are equal only when all three strings match.
        if (!Objects.equals(initial, other.initial)) {
            return false;
        }
        if (!Objects.equals(finalPart, other.finalPart)) {
            return false;
        }
        if (!Objects.equals(pinyin, other.pinyin)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode dereferences all three fields, so none may be null when the syllable is hashed.
        int result = initial.hashCode() * 31;
        result = (finalPart.hashCode() + result) * 31;
        return pinyin.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "Syllable(initial=" + initial + ", final=" + finalPart + ", pinyin=" + pinyin + ")";
    }
}
