/*
 * Sorts values by descending frequency score read from a PinyinDictionary. Kind 0 compares
 * syllable strings scored through syllableFrequencies; every other kind compares Map.Entry objects
 * by looking up their keys in frequencyByPair. The Comparator is raw, so elements of the wrong
 * type fail with ClassCastException when cast.
 */
package app.calc;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders by descending score; missing scores count as 0.
 */
public final class FrequencyComparator implements Comparator {
    /**
     * Chosen at construction and never changed, so one instance always compares a single element
     * type.
     */
    public final int kind;
    public final PinyinDictionary owner;
    public FrequencyComparator(PinyinDictionary owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
        case 0: {
            String secondWord = (String) second;
            // The score map is fetched through syllableFrequencies.getValue() on every lookup.
            Double secondValue = this.owner.syllableFrequencies.getValue().get(secondWord);
            double secondScore = secondValue != null ? secondValue.doubleValue() : 0.0D;
            String firstWord = (String) first;
            Double firstValue = this.owner.syllableFrequencies.getValue().get(firstWord);
            // The arguments are swapped so that a higher score sorts first. With a first score of
            // 5 and a second of 2, compare(2, 5) gives -1 and first goes ahead. Equal scores
            // return 0, leaving their order to the sort.
            return Double.compare(secondScore, firstValue != null ? firstValue.doubleValue() : 0.0D);
        }
        // Every kind other than 0 compares Map.Entry keys scored through frequencyByPair.
        default: {
            Map.Entry secondEntry = (Map.Entry) second;
            Double secondValue = this.owner.frequencyByPair.get(secondEntry.getKey());
            double secondScore = secondValue != null ? secondValue.doubleValue() : 0.0D;
            Map.Entry firstEntry = (Map.Entry) first;
            Double firstValue = this.owner.frequencyByPair.get(firstEntry.getKey());
            // Keys absent from frequencyByPair score 0, so they sort after every entry with a
            // positive score.
            return Double.compare(secondScore, firstValue != null ? firstValue.doubleValue() : 0.0D);
        }
        }
    }
}
