/*
 * Holds learned counts as maps of key to token to count. record writes only to pending, while
 * count and rank read only counts, so a choice made now cannot change ranking until pending is
 * merged in. save writes both maps summed, and dirty tells the caller whether anything was
 * recorded since.
 */
package app.calc;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Learned usage: how often each token was chosen under a key ("h:ni hao" → 你好, "qp" → a picked
 * candidate, "p:你" → a follow-up word …). Counts rank candidates; new records wait in pending until
 * the host adds them to counts when the next input view starts, so a list does not reorder while it
 * is shown. Saved to usage.tsv as {@code key \t token \t count} lines.
 */
public final class UsageStats {
    public final HashMap<String, HashMap<String, Integer>> counts = new HashMap<>();
    public final HashMap<String, HashMap<String, Integer>> pending = new HashMap<>();
    /** Set by a record, cleared by a save. */
    public boolean dirty;
    /** Off in password fields and editors that ask for no learning: records are then dropped. */
    public boolean enabled = true;

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Counts one choice of token under key. */
    public final void record(String key, String token) {
        // With learning off, the record is dropped and dirty stays as it was.
        if (!enabled) {
            return;
        }
        HashMap<String, Integer> tokens = pending.get(key);
        if (tokens == null) {
            tokens = new HashMap<>();
            pending.put(key, tokens);
        }
        // merge starts a new token at 1 and adds 1 to an existing one, so choosing 你好 twice under
        // "h:ni hao" leaves 2.
        tokens.merge(token, 1, Integer::sum);
        dirty = true;
    }

    public final int count(String key, String token) {
        HashMap<String, Integer> tokens = counts.get(key);
        // An unknown key or token counts as 0, so unseen items rank together at the bottom.
        Integer count = tokens != null ? tokens.get(token) : null;
        return count != null ? count : 0;
    }

    /** The counts by key; the controller's name for {@link #counts}. */
    public final Map<String, HashMap<String, Integer>> getContexts() {
        return counts;
    }

    /** items, most counted under key first; the sort is stable, so ties keep their order. */
    public final List<String> rank(String key, List<String> items, Function1<? super String, String> keyOf) {
        ArrayList<String> ranked = new ArrayList<>(items);
        // Comparing second with first gives descending counts: counts 3, 0 and 5 for a, b and c
        // yield c, a, b. keyOf maps each item to the token its count was recorded under.
        ranked.sort((first, second) -> Integer.compare(count(key, keyOf.invoke(second)), count(key, keyOf.invoke(first))));
        return ranked;
    }

    /** Writes counts and pending, summed, as usage.tsv lines. */
    public final void save(Writer writer) throws IOException {
        HashMap<String, HashMap<String, Integer>> all = new HashMap<>();
        for (HashMap<String, HashMap<String, Integer>> source : CollectionsKt.listOf(counts, pending)) {
            for (Map.Entry<String, HashMap<String, Integer>> entry : source.entrySet()) {
                // A token present in both maps is summed: 3 in counts and 2 in pending is written
                // as 5.
                HashMap<String, Integer> tokens = all.computeIfAbsent(entry.getKey(), key -> new HashMap<>());
                entry.getValue().forEach((token, count) -> tokens.merge(token, count, Integer::sum));
            }
        }
        for (Map.Entry<String, HashMap<String, Integer>> entry : all.entrySet()) {
            for (Map.Entry<String, Integer> token : entry.getValue().entrySet()) {
                // Map iteration order is unspecified, so line order varies between saves; only
                // key, token and count carry meaning.
                writer.write(entry.getKey() + "\t" + token.getKey() + "\t" + token.getValue() + "\n");
            }
        }
        // Only dirty is reset. pending is written but kept, so a later save writes its records
        // again unless they have moved into counts.
        dirty = false;
    }

    /** Reads one usage.tsv line into counts. */
    public final void loadLine(String line) {
        new PinyinTask(3, this).invoke(line);
    }
}
