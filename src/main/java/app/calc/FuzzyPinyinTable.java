/*
 * Fixed, ordered list of ten pinyin final pairs, each pairing a nasal final with its form with or
 * without the trailing g, given in both directions.
 */
package app.calc;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class FuzzyPinyinTable {
    public static final List FUZZY_PAIRS;

    static {
        Pair[] elements = {new Pair("iang", "ian"), new Pair("uang", "uan"), new Pair("ang", "an"), new Pair("eng", "en"), new Pair("ing", "in"), new Pair("ian", "iang"), new Pair("uan", "uang"), new Pair("an", "ang"), new Pair("en", "eng"), new Pair("in", "ing")};
        FUZZY_PAIRS = CollectionsKt.listOf(elements);
    }
}
