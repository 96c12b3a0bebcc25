package app.calc;

import java.util.List;

public abstract class FuzzyPinyinTable {
    public static final List FUZZY_PAIRS;

    static {
        // Ten nasal-final pairs, each listed in both directions, e.g. "ang" to "an" and "an" to
        // "ang".
        g.a_2[] elements = {new g.a_2("iang", "ian"), new g.a_2("uang", "uan"), new g.a_2("ang", "an"), new g.a_2("eng", "en"), new g.a_2("ing", "in"), new g.a_2("ian", "iang"), new g.a_2("uan", "uang"), new g.a_2("an", "ang"), new g.a_2("en", "eng"), new g.a_2("in", "ing")};
        List fuzzy_data = h.k_2.K(elements);
        FUZZY_PAIRS = fuzzy_data;
    }
}
