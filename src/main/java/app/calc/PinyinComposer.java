package app.calc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.CharProgression;
import kotlin.ranges.CharRange;

/**
 * One in-progress pinyin syllable being built: an initial, optionally a final picked for it, and the
 * resulting candidate Chinese characters, ranked by {@link #history}.
 */
public final class PinyinComposer {

    /** CJK unified ideographs; only single characters in this range are offered as candidates. */
    public static final CharRange HANZI_RANGE = new CharRange('\u4e00', '\u9fff');

    public final PinyinDictionary table;
    public UsageStats history;

    public PinyinComposer(final PinyinDictionary dictionary) {
        this.table = dictionary;
        this.history = new UsageStats();
        // Group the dictionary's pairs by their first part and sum the weights of each group.
        Map tonalTally = new LinkedHashMap();
        // Insertion order of the map is the order in which each first part is first met; the sort
        // below sets the final order.
        for (Object obj : this.table.pinyinByPair.keySet()) {
            String str = (String) ((Pair) obj).getFirst();
            Object obj2 = tonalTally.get(str);
            if (obj2 == null) {
                obj2 = new ArrayList();
                tonalTally.put(str, obj2);
            }
            ((List) obj2).add(obj);
        }
        Map initializedMap = new LinkedHashMap(MapsKt.mapCapacity(tonalTally.size()));
        for (Map.Entry entry : (Set<Map.Entry>) tonalTally.entrySet()) {
            Object key = entry.getKey();
            Iterator it = ((List) entry.getValue()).iterator();
            double d = 0.0d;
            while (it.hasNext()) {
                Double d2 = this.table.frequencyByPair.get(it.next());
                // A pair with no frequency entry adds 0 to its group rather than being skipped.
                double doubleValue = d2 != null ? d2.doubleValue() : 0.0d;
                d += doubleValue;
            }
            initializedMap.put(key, Double.valueOf(d));
        }
        Set set = initializedMap.entrySet();
        int i = 25;
        KindComparator comparator = new KindComparator(i);
        Iterable sorted = CollectionsKt.sortedWith(set, new RankedComparator(comparator, 3));
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        Iterator it2 = sorted.iterator();
        while (it2.hasNext()) {
            Map.Entry entry = (Map.Entry) it2.next();
            arrayList.add((String) entry.getKey());
        }
        // Holds only the group keys, in sorted order; the summed weights are not kept.
        this.candidates = arrayList;
    }

    public final ArrayList candidates;
    public Predictor dictionary;
    public boolean finalEnabled;

    // Set when backspace drops a picked syllable, so the final picker stays shown.
    public boolean finalSelected;
    public boolean finalReady;
    public String initialText;
    public Syllable syllable;

    /**
     * Empty until both a syllable and an engine are set. Only one-character words inside
     * HANZI_RANGE survive, then history reorders them.
     */
    public final List candidates() {
        Syllable syl = this.syllable;
        List empty = EmptyList.INSTANCE;
        if (syl == null) {
            return empty;
        }
        Predictor eng = this.dictionary;
        if (eng == null) {
            return empty;
        }
        String preedit = syl.pinyin;
        String[] words = eng.predict(preedit);
        ArrayList singleChar = new ArrayList();
        for (String word : words) {
            if (word.length() != 1) continue;
            CharProgression range = HANZI_RANGE;
            char start = range.getFirst();
            char first = word.charAt(0);
            if (start <= first && first <= range.getLast()) {
                singleChar.add(word);
            }
        }
        // Same key that commit records under, e.g. pinyin "ni" gives "h:ni", so committed picks
        // feed back into this ranking.
        StringBuilder sb = new StringBuilder("h:");
        sb.append(preedit);
        return this.history.rank(sb.toString(), singleChar, PinyinFunction.PASS_THROUGH);
    }

    /**
     * Starts a new syllable and drops any picked one; an empty initial is kept here, but
     * takeInitialText reports it as null.
     */
    public final void openCode(final String raw) {
        Intrinsics.checkNotNullParameter(raw, "initial");
        this.initialText = raw;
        this.syllable = null;
        this.finalSelected = false;
        this.finalReady = false;
    }

    public final boolean commitFinal() {
        // finalReady is set only by backspaceStep, so this succeeds only after backspace has
        // undone a syllable. Leaving the final picker is then backspace's next level.
        if (mode() != InputPhase.FINAL || !this.finalReady) {
            return false;
        }
        backspaceStep();
        return true;
    }

    public final void selectFinal(final String finalPart) {
        Intrinsics.checkNotNullParameter(finalPart, "final");
        String str = this.initialText;
        if (str == null) {
            return;
        }
        // Without an initial, or when the dictionary has no matching syllable, all state stays as
        // it was.
        Syllable foundSyllable = this.table.find(str, finalPart);
        if (foundSyllable == null) {
            return;
        }
        this.syllable = foundSyllable;
        this.finalSelected = false;
        this.finalReady = false;
    }

    /**
     * Undoes one level per call: the syllable first, keeping the initial, then the final picker,
     * then the initial. Without chaining an initial alone already opens the final picker, and an
     * empty one shows nothing, so leaving the picker drops those too. Returns false when nothing
     * is left.
     */
    public final boolean backspaceStep() {
        if (this.syllable != null) {
            this.syllable = null;
            this.finalSelected = true;
            this.finalReady = true;
        } else if (this.finalSelected) {
            if (!this.finalEnabled || "".equals(this.initialText)) {
                this.initialText = null;
            }
            this.finalSelected = false;
            this.finalReady = false;
        } else if (this.initialText != null) {
            this.initialText = null;
        } else {
            return false;
        }
        return true;
    }

    public final InputPhase mode() {
        if (this.syllable != null) {
            return InputPhase.HANZI;
        }
        // With finalEnabled, the phase stays INITIAL until finalSelected is set; otherwise any
        // initial moves it to FINAL.
        if (this.initialText == null || (this.finalEnabled && !this.finalSelected)) {
            return InputPhase.INITIAL;
        }
        return InputPhase.FINAL;
    }

    public final void commit(final String candidate) {
        Intrinsics.checkNotNullParameter(candidate, "text");
        // Record the initial, the final for that initial and the committed text for the whole syllable.
        Syllable syl = this.syllable;
        if (syl != null) {
            UsageStats hist = this.history;
            String ini = syl.initial;
            // Keys are "i", "f:" plus the initial, e.g. "f:zh", and "h:" plus the pinyin. State is
            // reset even when no syllable was picked.
            hist.record("i", ini);
            this.history.record("f:".concat(ini), syl.finalPart);
            StringBuilder sb = new StringBuilder("h:");
            sb.append(syl.pinyin);
            this.history.record(sb.toString(), candidate);
        }
        reset();
    }

    public final String takeInitialText() {
        // Captured before reset clears it.
        String capturedInitialText = this.initialText;
        reset();
        if (capturedInitialText == null) {
            return null;
        }
        if (capturedInitialText.length() <= 0) {
            return null;
        }
        return capturedInitialText;
    }

    public final void reset() {
        this.initialText = null;
        this.syllable = null;
        this.finalSelected = false;
        this.finalReady = false;
    }

    public final UsageStats getHistory() {
        return this.history;
    }

    public final String getInitialText() {
        return this.initialText;
    }

    public final Syllable getSyllable() {
        return this.syllable;
    }
}
