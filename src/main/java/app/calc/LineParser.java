/*
 * Parses one word-list line into the map it was built with, so calling it for each line of a file
 * fills one map. The line is split on tabs with empty fields kept. Kind 0 stores one weight per
 * word, so a repeated word keeps its last value. Other kinds append to a list per key, so a
 * repeated key collects all its pairs in file order, and fields past the third are ignored.
 */
package app.calc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Reads one tab-separated line of a word list into map, by kind: 0 en_words.txt
 * {@code word \t frequency} (word to Double); 1 ja_conv.tsv {@code reading \t word \t score}
 * (reading to (word, Double) pairs); 2 wubi86.tsv {@code code \t word \t weight} (code to (word,
 * Float) pairs). Lines with too few fields are skipped.
 */
public final class LineParser implements Function1<Object, Unit> {
    public final HashMap map;
    public final int kind;

    public LineParser(HashMap map, int kind) {
        this.map = map;
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Object value) {
        List<String> fields = StringsKt.split((String) value, new char[]{'\t'}, false, 0);
        if (kind == 0) {
            if (fields.size() >= 2) {
                map.put(fields.get(0), Double.parseDouble(fields.get(1)));
            }
            return Unit.INSTANCE;
        }
        if (fields.size() < 3) {
            return Unit.INSTANCE;
        }
        List pairs = (List) map.get(fields.get(0));
        if (pairs == null) {
            pairs = new ArrayList();
            map.put(fields.get(0), pairs);
        }
        // A weight that does not parse throws NumberFormatException out of invoke.
        Object weight = kind == 1 ? (Object) Double.parseDouble(fields.get(2)) : (Object) Float.parseFloat(fields.get(2));
        pairs.add(new Pair(fields.get(1), weight));
        return Unit.INSTANCE;
    }
}
