/*
 * One Function1 that does one of two jobs, chosen by kind; each constructor fills only the fields
 * its job reads and leaves the rest null. The map-and-total constructor serves a line reader,
 * where the same instance is invoked once per line and keeps adding to the shared map and Ref
 * total. The context-and-key constructor writes one float preference. Any kind other than 0 takes
 * the preference path.
 */
package app.calc;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Callbacks by kind. Kind 0 reads one dict.tsv line, {@code reading \t word \t frequency}, into
 * buildDictionary's map (reading to (word, frequency) pairs) and adds the frequency to the total;
 * lines with fewer than three fields are skipped. Kind 1 saves the keyboard's fit scale under its
 * preference key.
 */
public final class EntryLoader implements Function1<Object, Unit> {
    public final int kind;
    public final HashMap<String, List<Pair>> entries;
    public final Ref.DoubleRef total;
    public final Context context;
    public final String key;

    public EntryLoader(HashMap<String, List<Pair>> entries, Ref.DoubleRef total, int kind) {
        this.kind = kind;
        this.entries = entries;
        this.total = total;
        this.context = null;
        this.key = null;
    }

    public EntryLoader(Context context, String key, int kind) {
        this.kind = kind;
        this.entries = null;
        this.total = null;
        this.context = context;
        this.key = key;
    }

    @Override
    public final Unit invoke(Object value) {
        switch (kind) {
            case 0: {
                // Limit 0 means no limit, so fields past the third are kept but ignored; an empty
                // line splits into one empty field and fails the size check.
                List<String> fields = StringsKt.split((String) value, new char[]{'\t'}, false, 0);
                if (fields.size() < 3) {
                    break;
                }
                // parseDouble accepts forms such as "3", "0.5" or "1e3"; a third field that is not
                // a number throws out of invoke.
                double frequency = Double.parseDouble(fields.get(2));
                List<Pair> words = entries.get(fields.get(0));
                if (words == null) {
                    words = new ArrayList<>();
                    entries.put(fields.get(0), words);
                }
                // Duplicates are all kept: lines "ni\t你\t3" and "ni\t尼\t1" give ni → [(你, 3.0),
                // (尼, 1.0)] and add 4.0 to the total, and the same word twice gives two pairs.
                words.add(new Pair(fields.get(1), frequency));
                total.element += frequency;
                break;
            }
            default:
                // Writes into the same "ime" preference file ImeKeyboardView reads; apply updates
                // the in-memory values at once and writes to disk in the background, and the cast
                // to Number accepts an Integer as well as a Float.
                context.getSharedPreferences("ime", Context.MODE_PRIVATE).edit()
                        .putFloat(key, ((Number) value).floatValue()).apply();
                break;
        }
        return Unit.INSTANCE;
    }
}
