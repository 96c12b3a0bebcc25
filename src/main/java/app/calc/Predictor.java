/*
 * Declares the dictionary lookups the input code runs: exact readings with weights, prefix
 * completion, initials, followers and membership. An implementation supplies the nine abstract
 * methods, and the three defaults only forward. With rawPrefix false, the prefix "ni" matches "ni"
 * and "ni hao" but not "nin". With rawPrefix true it matches "nin" as well.
 */
package app.calc;

import java.util.List;
import java.util.Set;

import kotlin.Pair;

/**
 * The hanzi dictionary the composer, the ranker and the controller query: readings are pinyin
 * syllables joined by single spaces ("ni hao"), weights are natural logs of frequency shares, best
 * first. DictReader serves it from dict.bin and PrefixTrie from memory, with the same answers.
 */
public interface Predictor {

    /** Words of exactly this reading, best first; empty when the reading is unknown. */
    String[] lookup(String key);

    /** The weights of {@link #lookup}'s words, in the same order. */
    float[] scores(String key);

    /**
     * Words of the readings that continue prefix, each at its best weight, best first, at most
     * limit. With rawPrefix false only the reading itself and readings that go on after a space
     * count (a prefix ending in a space gives only the longer ones); with rawPrefix true every
     * reading that starts with the prefix's bytes counts.
     */
    String[] complete(String prefix, int limit, boolean rawPrefix);

    /** {@link #complete} with each word's weight: pairs (word, Float weight). */
    Pair[] findCompletions(String prefix, int limit, boolean rawPrefix);

    /** Words whose syllables start with these initials, joined by spaces ("n h", "zh g"). */
    String[] lookupByInitials(String initials);

    /** What follows prefix in the dictionary's words, at most 40 suffixes, best first. */
    List<String> followers(String prefix);

    /** {@link #followers} of one character. */
    List<String> continuations(char ch);

    /** Whether the word is in the dictionary. */
    boolean isWord(String word);

    /** The initials a character is read with. */
    Set<String> initialsOf(char ch);

    /** The composer's and the fuzzy search's name for {@link #lookup}. */
    default String[] predict(String key) {
        // Forwards unchanged, so an implementation that overrides lookup changes predict's answers
        // too.
        return lookup(key);
    }

    /** The ranker's name for {@link #complete}. */
    default String[] predict(String prefix, int limit, boolean rawPrefix) {
        // Same arguments in the same order as complete.
        return complete(prefix, limit, rawPrefix);
    }

    /** The candidate builder's name for {@link #scores}. */
    default float[] scoresFor(String key) {
        // Keeps index alignment with lookup, since it is scores itself.
        return scores(key);
    }
}
