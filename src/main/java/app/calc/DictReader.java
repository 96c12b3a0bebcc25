/*
 * Parses a versioned binary dictionary held in a memory-mapped buffer and answers word, key,
 * completion and initials queries over it. The constructor walks the sections in a fixed order and
 * records where each one starts; every later read uses absolute offsets from those starts. Word
 * strings live in one block reached through 6-byte index records, and the key, initials and
 * sorted-word tables refer to words by their number in that index. Each query binary-searches a
 * table by unsigned byte order and then reads its value records, so the file must be written in
 * that order for lookups to succeed.
 */
package app.calc;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Read-only view of a memory-mapped dict.bin file. All sections are located
 * once in the constructor; lookups then binary-search the sorted tables.
 */
public final class DictReader implements Predictor {

    /**
     * Big-endian duplicate of the mapped file. The constructor moves its position while reading
     * char sets, but every other method uses absolute gets or a separate duplicate.
     */
    public final ByteBuffer buffer;
    /**
     * Start of the UTF-8 word block; offsets in the word index are relative to it.
     */
    public final int dataStart;
    /**
     * Word index: 6-byte records of an int offset into the word block and an unsigned short
     * length, addressed by word number.
     */
    public final int indexStart;
    public final int keyDataStart;
    public final int entryCount;
    /**
     * Key table: 12-byte records holding an int key offset, an unsigned short key length at +4, an
     * int first value index at +6 and an unsigned short value count at +10, sorted by key bytes.
     */
    public final int entriesStart;
    /**
     * Value records of 8 bytes, an int word number and a float weight at +4; a key owns valCount
     * consecutive records starting at its value index.
     */
    public final int valuesStart;
    /**
     * Maps a single char to its set of strings, as read from the char-set section.
     */
    public final HashMap charSets;
    public final int wordsDataStart;
    public final int wordCount;
    /**
     * Initials table with the same 12-byte layout as the key table, but its keys live in the block
     * at wordsDataStart and its value indexes point into the reverse list.
     */
    public final int wordIndexStart;
    /**
     * Reverse list of 4-byte word numbers, read by lookupByInitials.
     */
    public final int reverseStart;
    public final int sortedCount;
    /**
     * Sorted word list: 8-byte records of an int word number and a float weight, ordered by the
     * words' bytes and read by isWord and followers.
     */
    public final int sortedStart;

    public DictReader(MappedByteBuffer data) {
        // Working on a duplicate leaves the caller's buffer position and byte order unchanged.
        buffer = data.duplicate().order(ByteOrder.BIG_ENDIAN);
        // magic number followed by format version
        if (buffer.getInt(0) != 0x4659444D || buffer.getInt(4) != 2) {
            throw new IllegalArgumentException("bad dict.bin");
        }
        // Each section is a count or length int followed by its body, and pos moves past both.
        // Example: with dataLen 100 the index count is read at 112 and the index starts at 116.
        int dataLen = buffer.getInt(8);
        int pos = 12;
        dataStart = pos;
        int indexCount = buffer.getInt(pos + dataLen);
        pos = pos + dataLen + 4;
        indexStart = pos;
        // 6 bytes per word index record.
        pos += indexCount * 6;
        int keyDataLen = buffer.getInt(pos);
        pos += 4;
        keyDataStart = pos;
        pos += keyDataLen;
        entryCount = buffer.getInt(pos);
        pos += 4;
        entriesStart = pos;
        pos += entryCount * 12;
        int valueCount = buffer.getInt(pos);
        pos += 4;
        valuesStart = pos;
        pos += valueCount * 8;
        int csCount = buffer.getInt(pos);
        pos += 4;
        // Sized at twice the char-set count.
        charSets = new HashMap(csCount * 2);
        for (int i = 0; i < csCount; i++) {
            // Char-set record: unsigned short key length, key bytes, unsigned short value count,
            // then values that each carry a one-byte length, so a value is at most 255 bytes.
            int keyLen = buffer.getShort(pos) & 0xFFFF;
            pos += 2;
            byte[] keyBytes = new byte[keyLen];
            ((Buffer) buffer).position(pos);
            buffer.get(keyBytes);
            pos += keyLen;
            int valCount = buffer.getShort(pos) & 0xFFFF;
            pos += 2;
            HashSet values = new HashSet(4);
            for (int j = 0; j < valCount; j++) {
                int len = buffer.get(pos) & 0xFF;
                pos++;
                byte[] valBytes = new byte[len];
                ((Buffer) buffer).position(pos);
                buffer.get(valBytes);
                pos += len;
                values.add(new String(valBytes, Charsets.UTF_8));
            }
            String keyStr = new String(keyBytes, Charsets.UTF_8);
            int keyLength = keyStr.length();
            // The key must decode to exactly one UTF-16 char. An empty key throws
            // NoSuchElementException and a longer one throws IllegalArgumentException, so
            // construction fails.
            if (keyLength == 0) {
                throw new NoSuchElementException("Char sequence is empty.");
            }
            if (keyLength != 1) {
                throw new IllegalArgumentException("Char sequence has more than one element.");
            }
            char key = keyStr.charAt(0);
            charSets.put(Character.valueOf(key), values);
        }
        // The char-set section has variable-length records, so the sections after it can only be
        // found by walking it first.
        int wordDataLen = buffer.getInt(pos);
        pos += 4;
        wordsDataStart = pos;
        pos += wordDataLen;
        wordCount = buffer.getInt(pos);
        pos += 4;
        wordIndexStart = pos;
        pos += wordCount * 12;
        int reverseCount = buffer.getInt(pos);
        pos += 4;
        reverseStart = pos;
        pos += reverseCount * 4;
        sortedCount = buffer.getInt(pos);
        pos += 4;
        // The sorted list ends at sortedStart + sortedCount * 8, and nothing after it is read.
        sortedStart = pos;
    }

    /** Compares two byte arrays as unsigned bytes, shorter first on a common prefix. */
    public static int compareBytes(byte[] a, byte[] b) {
        int minLen = Math.min(a.length, b.length);
        for (int i = 0; i < minLen; i++) {
            // Masking with 0xFF compares bytes as 0 to 255, so a UTF-8 lead byte such as 0xE4
            // (228) sorts after ASCII 0x61 (97) rather than as a negative number.
            int diff = (a[i] & 0xFF) - (b[i] & 0xFF);
            if (diff != 0) {
                return diff;
            }
        }
        // On a common prefix the shorter array is smaller, so "ab" sorts before "ab c".
        return a.length - b.length;
    }

    /** Returns the index of the entry whose key equals target, or -1. */
    public final int binarySearchKey(int entriesStart, int keyDataStart, int count, byte[] target) {
        // Lower-bound search that finds the first record not less than target and then checks it
        // for equality. It works on any 12-byte table sorted by compareBytes. Example: keys a, b,
        // d with target c end at index 2, and "d" is not "c", so the result is -1.
        int lo = 0;
        int hi = count;
        while (lo < hi) {
            // The unsigned shift keeps the midpoint non-negative even if lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            byte[] midKey = readKey(entriesStart, keyDataStart, mid);
            if (compareBytes(midKey, target) < 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        if (lo < count) {
            byte[] found = readKey(entriesStart, keyDataStart, lo);
            if (compareBytes(found, target) == 0) {
                return lo;
            }
        }
        return -1;
    }

    /**
     * Copies the bytes of record entryIndex from the given table. The offset is relative to
     * keyDataStart and the length is an unsigned short, so a key can be up to 65535 bytes.
     */
    public final byte[] readKey(int entriesStart, int keyDataStart, int entryIndex) {
        int base = entriesStart + entryIndex * 12;
        int offset = buffer.getInt(base);
        int len = buffer.getShort(base + 4) & 0xFFFF;
        byte[] result = new byte[len];
        // The duplicate shares content but has its own position, so the read leaves buffer's
        // position as it was.
        ByteBuffer dup = buffer.duplicate();
        ((Buffer) dup).position(keyDataStart + offset);
        dup.get(result);
        return result;
    }

    /**
     * Same as readKey, but it reads through the 6-byte word index into the word block. wordIndex
     * is the number stored in value, reverse and sorted records.
     */
    public final byte[] readWordBytes(int wordIndex) {
        int base = indexStart + wordIndex * 6;
        int offset = buffer.getInt(base);
        int len = buffer.getShort(base + 4) & 0xFFFF;
        byte[] result = new byte[len];
        ByteBuffer dup = buffer.duplicate();
        ((Buffer) dup).position(dataStart + offset);
        dup.get(result);
        return result;
    }

    public final String readWord(int wordIndex) {
        return new String(readWordBytes(wordIndex), Charsets.UTF_8);
    }

    @Override
    public final float[] scores(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        byte[] keyBytes = key.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(keyBytes, "getBytes(...)");
        // Weights are the +4 floats of the key's value records, in stored order. A missing key
        // gives an empty array.
        int idx = binarySearchKey(entriesStart, keyDataStart, entryCount, keyBytes);
        if (idx < 0) return new float[0];
        int base = entriesStart + idx * 12;
        int valIdx = buffer.getInt(base + 6);
        int valCount = buffer.getShort(base + 10) & 0xFFFF;
        float[] weights = new float[valCount];
        for (int i = 0; i < valCount; i++) {
            weights[i] = buffer.getFloat(valuesStart + (valIdx + i) * 8 + 4);
        }
        return weights;
    }

    @Override
    public final boolean isWord(String word) {
        byte[] wordBytes = word.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(wordBytes, "getBytes(...)");
        // Lower-bound search over the sorted word list by the words' UTF-8 bytes; the word at the
        // bound must then equal word exactly.
        int lo = 0;
        int hi = sortedCount;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            byte[] midWord = readWordBytes(buffer.getInt(sortedStart + mid * 8));
            if (compareBytes(midWord, wordBytes) < 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        if (lo < sortedCount) {
            String found = readWord(buffer.getInt(sortedStart + lo * 8));
            if (found.equals(word)) return true;
        }
        return false;
    }

    @Override
    public final List continuations(char ch) {
        // Delegates to followers with the single character, giving the suffixes of up to 40 of the
        // heaviest words that start with ch.
        return followers(String.valueOf(ch));
    }

    @Override
    public final String[] lookup(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        byte[] keyBytes = key.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(keyBytes, "getBytes(...)");
        // Uses the same key search as scores but returns each value's word. For the same key, the
        // two arrays line up index by index.
        int idx = binarySearchKey(entriesStart, keyDataStart, entryCount, keyBytes);
        if (idx < 0) return new String[0];
        int base = entriesStart + idx * 12;
        int valIdx = buffer.getInt(base + 6);
        int valCount = buffer.getShort(base + 10) & 0xFFFF;
        String[] result = new String[valCount];
        for (int i = 0; i < valCount; i++) {
            int wi = buffer.getInt(valuesStart + (valIdx + i) * 8);
            result[i] = readWord(wi);
        }
        return result;
    }

    @Override
    public final Pair[] findCompletions(String prefix, int limit, boolean rawPrefix) {
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        byte[] prefixBytes = prefix.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(prefixBytes, "getBytes(...)");
        // Lower bound of the prefix in the key table. Keys that start with the prefix follow it
        // consecutively, so the scan below stops at the first key that does not.
        int lo = 0;
        int hi = entryCount;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            byte[] midKey = readKey(entriesStart, keyDataStart, mid);
            if (compareBytes(midKey, prefixBytes) < 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        // When the prefix ends in a space (byte 32), a key exactly equal to it ends the scan, and
        // keys that extend it are read.
        boolean hasSpace = !rawPrefix 
            && !(prefixBytes.length == 0)
            && prefixBytes[prefixBytes.length - 1] == 32;
        // Keyed by word, so a word reached through several keys is listed once.
        HashMap map = new HashMap(256);
        outer: for (int i = lo; i < entryCount; i++) {
            byte[] keyBytes = readKey(entriesStart, keyDataStart, i);
            boolean matches = true;
            // A shorter key cannot start with the prefix, and in sorted order no later key can
            // either.
            if (keyBytes.length < prefixBytes.length) {
                break outer;
            }
            for (int j = 0; j < prefixBytes.length; j++) {
                if (keyBytes[j] != prefixBytes[j]) {
                    matches = false;
                    break;
                }
            }
            if (!matches) {
                break outer;
            }
            // Example without rawPrefix, prefix "ab": "ab" and "ab c" are read, "abc" ends the
            // scan.
            boolean isExactLength = keyBytes.length == prefixBytes.length;
            // without rawPrefix, stop at the first key that does not continue the prefix with a space
            boolean skipKey = !rawPrefix && (
                isExactLength ? hasSpace 
                    : (!hasSpace && keyBytes[prefixBytes.length] != 32));
            if (skipKey) break outer;
            // Reads the matching key's value records, each an int word number and a float weight.
            int base = entriesStart + i * 12;
            int valIdx = buffer.getInt(base + 6);
            int valCount = buffer.getShort(base + 10) & 0xFFFF;
            for (int j = 0; j < valCount; j++) {
                int vOffset = valuesStart + (valIdx + j) * 8;
                int wi = buffer.getInt(vOffset);
                String word = readWord(wi);
                float weight = buffer.getFloat(vOffset + 4);
                Float existing = (Float)map.get(word);
                // Keeps the largest weight: a word found at 0.3 under "ab" and 0.7 under "ab c" is
                // stored once, at 0.7.
                if (existing == null || weight > existing.floatValue()) {
                    map.put(word, Float.valueOf(weight));
                }
            }
        }
        Set entries = map.entrySet();
        Intrinsics.checkNotNullExpressionValue(entries, "<get-entries>(...)");
        // KindComparator(23) decides the order, and then at most limit entries are kept. Kotlin's
        // take throws if limit is negative.
        List sorted = CollectionsKt.sortedWith(entries, new KindComparator(23));
        List taken = CollectionsKt.take(sorted, limit);
        int size = CollectionsKt.collectionSizeOrDefault(taken, 10);
        ArrayList result = new ArrayList(size);
        for (Map.Entry entryItem : (List<Map.Entry>) taken) {
            result.add(new Pair(entryItem.getKey(), entryItem.getValue()));
        }
        return (Pair[])result.toArray(new Pair[0]);
    }

    @Override
    public final String[] lookupByInitials(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        byte[] keyBytes = key.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(keyBytes, "getBytes(...)");
        // Exact search in the initials table. Each value is a 4-byte word number in the reverse
        // list, and the words come back in stored order, or as an empty array when the key is
        // absent.
        int idx = binarySearchKey(wordIndexStart, wordsDataStart, wordCount, keyBytes);
        if (idx < 0) return new String[0];
        int base = wordIndexStart + idx * 12;
        int valIdx = buffer.getInt(base + 6);
        int valCount = buffer.getShort(base + 10) & 0xFFFF;
        String[] result = new String[valCount];
        for (int i = 0; i < valCount; i++) {
            int wi = buffer.getInt(reverseStart + (valIdx + i) * 4);
            result[i] = readWord(wi);
        }
        return result;
    }

    @Override
    public final Set initialsOf(char ch) {
        // Returns the set held in charSets for ch, or Kotlin's shared empty set when ch has no
        // entry.
        Set hs = (Set)charSets.get(Character.valueOf(ch));
        return hs != null ? hs : EmptySet.INSTANCE;
    }

    @Override
    public final String[] complete(String prefix, int limit, boolean rawPrefix) {
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        // Keeps only the words from findCompletions, in the same order and under the same limit.
        Pair[] supers = findCompletions(prefix, limit, rawPrefix);
        ArrayList result = new ArrayList(supers.length);
        for (int i = 0; i < supers.length; i++) {
            result.add(supers[i].getFirst());
        }
        return (String[])result.toArray(new String[0]);
    }

    @Override
    public final List followers(String prefix) {
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        // An empty prefix gives an empty list rather than every word.
        if (prefix.length() == 0) return EmptyList.INSTANCE;
        byte[] prefixBytes = prefix.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(prefixBytes, "getBytes(...)");
        // Lower bound of the prefix bytes in the sorted word list; all words with this prefix
        // follow it in one run.
        int lo = 0;
        int hi = sortedCount;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            byte[] midWord = readWordBytes(buffer.getInt(sortedStart + mid * 8));
            if (compareBytes(midWord, prefixBytes) < 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        // If the word at the bound does not start with the prefix, no word does.
        boolean found = false;
        if (lo < sortedCount) {
            String w = readWord(buffer.getInt(sortedStart + lo * 8));
            if (StringsKt.startsWith(w, prefix, false)) found = true;
        }
        if (!found) return EmptyList.INSTANCE;
        // suffixes ordered by descending weight, kept by insertion
        ArrayList scored = new ArrayList(41);
        // Walks the run. A word equal to the prefix is skipped because it adds no suffix.
        while (lo < sortedCount) {
            int wi = buffer.getInt(sortedStart + lo * 8);
            String w = readWord(wi);
            if (!StringsKt.startsWith(w, prefix, false)) break;
            lo++;
            if (w.length() != prefix.length()) {
                // lo has already been advanced, so lo * 8 - 4 is the float at +4 of the current
                // record.
                float weight = buffer.getFloat(sortedStart + lo * 8 - 4);
                // Once 40 entries are held, a weight not above the last (smallest) one is dropped
                // without being inserted.
                if (scored.size() != 40 
                    || !(weight <= ((Number)((Pair)CollectionsKt.last(scored)).getFirst()).floatValue())) {
                    // Shifts lighter entries right so the list stays in descending weight, and an
                    // equal weight lands after those already held. Example: with 0.9 and 0.5 held,
                    // a new 0.7 shifts 0.5 and goes to index 1.
                    int ins = scored.size();
                    scored.add(new Pair(Float.valueOf(0.0f), ""));
                    while (ins > 0 && ((Number)((Pair)scored.get(ins - 1)).getFirst()).floatValue() < weight) {
                        scored.set(ins, scored.get(ins - 1));
                        ins--;
                    }
                    String suffix = w.substring(prefix.length());
                    Intrinsics.checkNotNullExpressionValue(suffix, "substring(...)");
                    scored.set(ins, new Pair(Float.valueOf(weight), suffix));
                    // Drops the lightest entry so that at most 40 remain.
                    if (scored.size() > 40) {
                        scored.remove(40);
                    }
                }
            }
        }
        int size = CollectionsKt.collectionSizeOrDefault(scored, 10);
        ArrayList result = new ArrayList(size);
        // Only the suffix strings are returned, heaviest first.
        for (Object item : scored) {
            Pair entryItem = (Pair) item;
            result.add(entryItem.getSecond());
        }
        return result;
    }
}
