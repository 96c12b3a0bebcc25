/*
 * Formats a timestamp for display in English, Japanese or, for any other language tag, Chinese
 * with a lunar date, and builds and serializes a pinyin dictionary. format caches one result per
 * minute, time zone and language, then dispatches to formatEnglish, formatJapanese or formatLunar.
 * Each returns a FormattedDate made of a main date label, a secondary label that only the lunar
 * path fills, and a clock string. buildDictionary reads dictionary lines into a PrefixTrie of flat
 * arrays with offset tables. writeDictionary writes those arrays to a stream as length-prefixed
 * binary sections in a fixed order.
 */
package app.calc;

import android.icu.util.ChineseCalendar;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class CalendarFormatter
{
    /**
     * Single-entry cache shared by every caller; it is read and replaced only inside format, so
     * each new result evicts the previous one.
     */
    public static CacheKey lastKey;
    public static FormattedDate lastResult;
    public static final CalendarFormatter INSTANCE = new CalendarFormatter();
    /**
     * The weekday tables are indexed by Calendar.DAY_OF_WEEK - 1, so Sunday (1) maps to index 0.
     */
    public static final String[] WEEKDAYS_CN = {"日", "一", "二", "三", "四", "五", "六"};
    public static final String[] WEEKDAYS_JA = {"日", "月", "火", "水", "木", "金", "土"};
    public static final String[] WEEKDAYS_EN = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Indexed directly by Calendar.MONTH, which is 0 for January.
     */
    public static final String[] MONTHS_EN = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                                              "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Indexed by lunar month - 1; a month outside 1..12 fails with an index error in formatLunar.
     */
    public static final String[] LUNAR_MONTHS = {"正", "二", "三", "四", "五", "六",
                                                 "七", "八", "九", "十", "冬", "腊"};
    /**
     * Digit and tens-prefix tables that formatLunar combines to name days 1..30.
     */
    public static final String[] LUNAR_DAY_ONES = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};
    public static final String[] LUNAR_DAY_PREFIXES = {"初", "十", "廿"};

    /** Reads the first two entries as ints, failing if they are missing or not numbers. */
    public static final void validateIntPair(JSONArray array) throws JSONException
    {
        array.getInt(0);
        array.getInt(1);
    }

    /**
     * Copies entries 0 to length - 1 in order through getString; an empty array yields an empty
     * list, and a failing entry propagates the JSONException.
     */
    public static final ArrayList<String> toStringList(JSONArray array) throws JSONException
    {
        final IntProgression range = RangesKt.until(0, array.length());
        final ArrayList<String> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
        final IntIterator iterator = range.iterator();
        while (iterator.hasNext()) {
            list.add(array.getString(iterator.nextInt()));
        }
        return list;
    }

    /**
     * Returns the display strings for ms in tz; lang "en" and "ja" select their own formats, and
     * every other value, including unknown tags, takes the Chinese lunar path. Synchronized
     * because it checks and updates the shared static cache.
     */
    public synchronized FormattedDate format(long ms, TimeZone tz, String lang)
    {
        // Timestamps in the same minute share a key: floorDiv rounds down, so 90_000 and 119_999
        // both give minute 1, and -1 gives minute -1. The offset at ms is part of the key, so a
        // zone whose offset changes still misses the cache.
        final CacheKey key = new CacheKey(Math.floorDiv(ms, 60_000L), tz.getID(), tz.getOffset(ms), lang);
        // A hit returns the identical cached object.
        if (key.equals(lastKey))
            return lastResult;
        final FormattedDate result;
        if (lang.equals("en"))
            result = formatEnglish(ms, tz);
        else if (lang.equals("ja"))
            result = formatJapanese(ms, tz);
        else {
            // ICU's ChineseCalendar needs an ICU time zone, built here from the same ID so the
            // lunar date follows the same zone as the Gregorian fields.
            final var lc = android.icu.util.TimeZone.getTimeZone(tz.getID());
            final var chineseCal = new ChineseCalendar(lc);
            chineseCal.setTimeInMillis(ms);
            // MONTH is zero-based, so +1 gives the 1-based lunar month formatLunar expects; a leap
            // month reports the same MONTH as the month it repeats, with IS_LEAP_MONTH set.
            final int lunarMonth = chineseCal.get(Calendar.MONTH) + 1;
            final int lunarDay = chineseCal.get(Calendar.DAY_OF_MONTH);
            final boolean isLeap = chineseCal.get(android.icu.util.Calendar.IS_LEAP_MONTH) != 0;
            result = formatLunar(ms, tz, lunarMonth, lunarDay, isLeap, ImeUtilsKt.solarTermName(ms, tz));
        }
        // The cache is updated only after a result is built, so an exception in a formatter leaves
        // the previous entry in place.
        lastKey = key;
        lastResult = result;
        return result;
    }

    /**
     * Builds an English label such as "Mon, Jan 5" and a 12-hour clock; the secondary label is
     * empty.
     */
    public static FormattedDate formatEnglish(long timestamp, TimeZone tz)
    {
        final var cal = new GregorianCalendar(tz);
        cal.setTimeInMillis(timestamp);

        final String weekStr = WEEKDAYS_EN[cal.get(Calendar.DAY_OF_WEEK) - 1];
        final String monthStr = MONTHS_EN[cal.get(Calendar.MONTH)];
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        final String mdw = weekStr + ", " + monthStr + " " + day;

        // Converts 0..23 to 12-hour form: 0:05 becomes 12:05 AM, 12:30 stays 12:30 PM, and 13:30
        // becomes 1:30 PM; minutes are zero-padded, the hour is not.
        int h = cal.get(Calendar.HOUR_OF_DAY);
        final String ampm = h < 12 ? "AM" : "PM";
        h %= 12;
        if (h == 0)
            h = 12;
        final String clock = String.format(Locale.ROOT, "%d:%02d %s", h, cal.get(Calendar.MINUTE), ampm);
        return new FormattedDate(mdw, "", clock);
    }

    /**
     * Produces a label such as 1月5日（月） with full-width parentheses, and a 24-hour clock whose hour
     * is not padded, for example 9:05.
     */
    public static FormattedDate formatJapanese(long timestamp, TimeZone tz)
    {
        final var cal = new GregorianCalendar(tz);
        cal.setTimeInMillis(timestamp);
        final String weekStr = WEEKDAYS_JA[cal.get(Calendar.DAY_OF_WEEK) - 1];
        final String mdw = (cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.DAY_OF_MONTH)
                           + "日（" + weekStr + "）";
        final String clock = String.format(Locale.ROOT, "%d:%02d",
                                           cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        return new FormattedDate(mdw, "", clock);
    }

    /**
     * Expects lunarMonth in 1..12 and lunarDay in 1..30 from the caller; values outside those
     * ranges index past the name tables. solarTerm may be null, in which case only the lunar date
     * is shown.
     */
    public static FormattedDate formatLunar(long timestamp, TimeZone tz,
                                            int lunarMonth, int lunarDay, boolean isLeap,
                                            String solarTerm)
    {
        final var cal = new GregorianCalendar(tz);
        cal.setTimeInMillis(timestamp);

        // Gives for example 1月5日 星期一 from the Gregorian fields in tz.
        final String gregorianLabel = (cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.DAY_OF_MONTH)
                                      + "日 星期" + WEEKDAYS_CN[cal.get(Calendar.DAY_OF_WEEK) - 1];

        final String monthName = LUNAR_MONTHS[lunarMonth - 1];
        // Days 10, 20 and 30 have fixed names; otherwise (day - 1) / 10 picks the prefix and (day
        // - 1) % 10 picks the digit, so day 1 gives 初一, day 11 gives 十一, day 21 gives 廿一 and day
        // 29 gives 廿九.
        final String dayName = switch (lunarDay) {
            case 10 -> LUNAR_DAY_PREFIXES[0] + "十";
            case 20 -> "二十";
            case 30 -> "三十";
            default -> LUNAR_DAY_PREFIXES[(lunarDay - 1) / 10] + LUNAR_DAY_ONES[(lunarDay - 1) % 10];
        };
        // A leap month is prefixed with 闰, for example 闰四月初三.
        final String lunarDate = (isLeap ? "闰" : "") + monthName + "月" + dayName;
        // With a term the label reads "term · 农历 date", using the term string as given.
        final String lunarLabel = solarTerm == null ? "农历 " + lunarDate
                                                    : solarTerm + " · 农历 " + lunarDate;
        // Unlike the Japanese path, the hour is zero-padded here, for example 09:05.
        final String clock = String.format(Locale.ROOT, "%02d:%02d",
                                           cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        return new FormattedDate(gregorianLabel, lunarLabel, clock);
    }

    /**
     * Builds a PrefixTrie from dictionary lines. Entries are grouped by pinyin key, given word IDs
     * and converted to log-share weights. They are then used to derive per-character initial sets
     * and suggestion lists keyed by multi-syllable initial queries. initialOf maps one syllable to
     * a String or null, and null marks a syllable that contributes nothing.
     */
    public static PrefixTrie buildDictionary(BufferedReader reader, Function1 initialOf)
    {
        final HashMap<String, List<Pair>> rawData = new HashMap<>(200_000);
        final var freq = new Ref.DoubleRef();

        // EntryLoader fills rawData with (word, frequency) pairs per pinyin key and accumulates
        // into freq, whose value then serves as the divisor for every weight.
        TextStreamsKt.forEachLine(reader, new EntryLoader(rawData, freq, 0));

        final double totalFreq = freq.element;

        final HashMap<String, Integer> wordToId = new HashMap<>(rawData.size() * 3 / 2);
        final List<String> words = new ArrayList<>(rawData.size());
        final HashMap<String, Double> maxFreqMap = new HashMap<>(rawData.size());

        final List<String> keys = CollectionsKt.toMutableList(rawData.keySet());
        CollectionsKt.sort(keys);
        // Compressed layout: the entries of keys[i] occupy valueIds and weights from keyOffsets[i]
        // up to keyOffsets[i + 1], so the array needs one extra slot for the end sentinel.
        final int[] keyOffsets = new int[keys.size() + 1];
        final List<Integer> valueIds = new ArrayList<>(1_500_000);
        final List<Float> weights = new ArrayList<>(1_500_000);

        int keyIndex = 0;
        for (final String pinyin : keys) {
            // Each key's pairs are ordered by KindComparator(15); keys containing a space, meaning
            // more than one syllable, keep at most the first 64 pairs after that ordering.
            List<Pair> all = CollectionsKt.sortedWith(rawData.get(pinyin), new KindComparator(15));
            if (StringsKt.contains(pinyin, ' ', false)) {
                all = CollectionsKt.take(all, 64);
            }
            keyOffsets[keyIndex] = valueIds.size();
            for (final Pair pair : all) {
                final String word = (String) pair.getFirst();
                final double f = ((Number) pair.getSecond()).doubleValue();
                // IDs are assigned in first-seen order while walking the keys in sorted order, so
                // a word listed under several keys gets one ID and one slot in words.
                Integer id = wordToId.get(word);
                if (id == null) {
                    words.add(word);
                    id = words.size() - 1;
                    wordToId.put(word, id);
                }
                valueIds.add(id);
                // Natural log of the word's share of the total: with f = 5 and a total of 1000,
                // the weight is ln(0.005), about -5.30.
                weights.add((float) Math.log(f / totalFreq));
                // Tracks each word's largest frequency across all keys; the -1.0 default lets any
                // non-negative first frequency be stored.
                final double maxF = maxFreqMap.getOrDefault(word, -1.0);
                if (maxF < f)
                    maxFreqMap.put(word, f);
            }
            keyIndex++;
        }
        // End sentinel, so the last key's range is computed the same way as the others.
        keyOffsets[keys.size()] = valueIds.size();

        final List<String> sortedWords = CollectionsKt.toMutableList(words);
        CollectionsKt.sort(sortedWords);

        // sortedIndex[i] is the ID of the i-th word in lexicographic order, and sortedWeights[i]
        // is that word's log weight from its highest frequency.
        final int[] sortedIndex = new int[sortedWords.size()];
        for (int i = 0; i < sortedIndex.length; i++) {
            sortedIndex[i] = wordToId.get(sortedWords.get(i));
        }

        final float[] sortedWeights = new float[sortedWords.size()];
        for (int i = 0; i < sortedWeights.length; i++) {
            final double f = maxFreqMap.get(sortedWords.get(i));
            sortedWeights[i] = (float) Math.log(f / totalFreq);
        }

        // Readings seen for each character, and query suggestions keyed by the syllable prefixes
        final HashMap<Character, HashSet<String>> charPinyins = new HashMap<>(8000);
        final HashMap<String, HashMap<String, Double>> tmpSuggest = new HashMap<>();
        for (final Map.Entry<String, List<Pair>> entry : rawData.entrySet()) {
            final String pinyin = entry.getKey();
            final List<Pair> all = entry.getValue();
            // Syllables of the key; the checks below pair each char of the word with one syllable.
            final List<String> pinyins = StringsKt.split(pinyin, new char[]{' '}, false, 0);

            for (final Pair valFreq : all) {
                final String word = (String) valFreq.getFirst();
                // Pairs whose word length differs from the syllable count cannot be aligned
                // character by character, so they are skipped here and again in the suggestion
                // pass.
                if (pinyins.size() != word.length())
                    continue;
                final int len = word.length();
                for (int i = 0; i < len; i++) {
                    final String initial = (String) initialOf.invoke(pinyins.get(i));
                    if (initial == null)
                        continue;
                    final Character characterObj = word.charAt(i);
                    HashSet<String> set = charPinyins.get(characterObj);
                    if (set == null) {
                        set = new HashSet<>(2);
                        charPinyins.put(characterObj, set);
                    }
                    set.add(initial);
                }
            }

            // Single-syllable keys contribute only to the character sets, not to suggestions.
            if (pinyins.size() < 2)
                continue;

            final List<String> pinyinsShort = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pinyins, 10));
            for (final String syllable : pinyins) {
                pinyinsShort.add((String) initialOf.invoke(syllable));
            }
            // If any syllable maps to null, the whole key is left out of suggestions.
            if (!pinyinsShort.isEmpty() && pinyinsShort.contains(null))
                continue;

            final List<String> primaryInitials = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pinyinsShort, 10));
            for (final String initial : pinyinsShort) {
                primaryInitials.add(initial);
            }

            final List<List<String>> pronounceMasks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(primaryInitials, 10));
            for (final String s : primaryInitials) {
                // The initials ch, zh and sh also allow their first letter alone, so zh yields
                // both zh and z; every other initial has one form.
                pronounceMasks.add(switch (s) {
                    case "ch", "zh", "sh" -> CollectionsKt.listOf(new String[]{s, StringsKt.take(s, 1)});
                    default -> CollectionsKt.listOf(s);
                });
            }

            for (final Pair pair : all) {
                final String key = (String) pair.getFirst();
                final double weight = ((Number) pair.getSecond()).doubleValue();
                if (key.length() != pinyins.size())
                    continue;

                final int count = pinyinsShort.size();
                // For each word, every prefix of two or more syllables becomes a query. For
                // example, if the initials are zh and g, head 2 produces the queries "zh g" and "z
                // g".
                for (int head = 2; head <= count; head++) {
                    List<ArrayList<String>> masks = CollectionsKt.listOf(new ArrayList<String>());
                    for (int i = 0; i < head; i++) {
                        final var newMasks = new ArrayList<ArrayList<String>>(masks.size() * 2);
                        for (final ArrayList<String> mask : masks) {
                            for (final String initial : pronounceMasks.get(i)) {
                                // The mask is extended, copied into newMasks, then shortened
                                // again, so one list is reused while each stored combination is an
                                // independent copy; without the copy every entry would share the
                                // same list.
                                mask.add(initial);
                                newMasks.add(new ArrayList<>(mask));
                                mask.remove(CollectionsKt.getLastIndex(mask));
                            }
                        }
                        // Combinations double only at ch, zh or sh syllables. Once a step exceeds
                        // 32, the first 32 are kept and extension stops, so those queries cover
                        // only the syllables handled up to that step.
                        if (newMasks.size() > 32) {
                            masks = CollectionsKt.take(newMasks, 32);
                            break;
                        }
                        masks = newMasks;
                    }

                    for (final ArrayList<String> mask : masks) {
                        final String query = CollectionsKt.joinToString(mask, " ", "", "", -1, "...", null);
                        HashMap<String, Double> tmp = tmpSuggest.get(query);
                        if (tmp == null) {
                            tmp = new HashMap<>();
                            tmpSuggest.put(query, tmp);
                        }
                        // A word reaching the same query from several keys or masks has its
                        // frequencies combined through SumMerger instead of overwritten.
                        tmp.merge(key, weight, new SumMerger(1));
                    }
                }
            }
        }

        // Suggestions use the same layout as keys: sorted query strings, an offset table with an
        // end sentinel, and a flat list of word IDs.
        final List<String> suggestKeys = CollectionsKt.toMutableList(tmpSuggest.keySet());
        CollectionsKt.sort(suggestKeys);
        final int[] querySuggestOffsets = new int[suggestKeys.size() + 1];
        final List<Integer> querySuggestIds = new ArrayList<>(500_000);

        int offset2 = 0;
        for (final String k : suggestKeys) {
            querySuggestOffsets[offset2] = querySuggestIds.size();
            final HashMap<String, Double> suggests = tmpSuggest.get(k);
            // Each query keeps at most 24 words, the first 24 after ordering by
            // KindComparator(16).
            final List<Map.Entry<String, Double>> sortedList =
                CollectionsKt.take(CollectionsKt.sortedWith(suggests.entrySet(), new KindComparator(16)), 24);
            for (final Map.Entry<String, Double> suggestion : sortedList) {
                querySuggestIds.add(wordToId.get(suggestion.getKey()));
            }
            offset2++;
        }
        querySuggestOffsets[suggestKeys.size()] = querySuggestIds.size();

        final var trie = new PrefixTrie(
                words.toArray(new String[0]),
                keys.toArray(new String[0]),
                keyOffsets,
                CollectionsKt.toIntArray(valueIds),
                CollectionsKt.toFloatArray(weights),
                sortedIndex,
                sortedWeights,
                charPinyins,
                suggestKeys.toArray(new String[0]),
                querySuggestOffsets,
                CollectionsKt.toIntArray(querySuggestIds)
        );

        return trie;
    }

    /**
     * Writes the trie as big-endian binary through DataOutputStream. A reader must consume the
     * sections in exactly this order: header, words, keys with their value ranges, values,
     * character sets, suggestion keys with their ranges, suggestion IDs, and the sorted word
     * index. Each string section is a UTF-8 blob preceded by its byte size, then a count and a
     * per-entry offset and length into that blob.
     */
    public static void writeDictionary(PrefixTrie trie, FileOutputStream fos) throws IOException
    {
        final var dos = new DataOutputStream(new BufferedOutputStream(fos, 8192));
        // Two fixed header ints come first, and a reader must match both before reading any
        // section.
        dos.writeInt(0x4659444D);
        dos.writeInt(2);

        final var wordsData = new ByteArrayOutputStream();

        final int[] wordsOffsets;
        final int[] wordsLenList;
        {
            final String[] words = trie.words;
            wordsOffsets = new int[words.length];
            wordsLenList = new int[words.length];
            for (int i = 0; i < words.length; i++) {
                wordsOffsets[i] = wordsData.size();
                final byte[] s = words[i].getBytes(Charsets.UTF_8);
                wordsLenList[i] = s.length;
                wordsData.write(s);
            }
            // Byte lengths are written as 16-bit shorts, so each string's UTF-8 length must fit in
            // 16 bits; writeShort keeps only the low 16 bits.
            dos.writeInt(wordsData.size());
            wordsData.writeTo(dos);
            dos.writeInt(words.length);
            for (int i = 0; i < words.length; i++) {
                dos.writeInt(wordsOffsets[i]);
                dos.writeShort(wordsLenList[i]);
            }
        }

        final var keysData = new ByteArrayOutputStream();

        final int[] keysOffsets;
        final int[] keysLenList;
        {
            final String[] keys = trie.keys;
            keysOffsets = new int[keys.length];
            keysLenList = new int[keys.length];
            for (int i = 0; i < keys.length; i++) {
                keysOffsets[i] = keysData.size();
                final byte[] s = keys[i].getBytes(Charsets.UTF_8);
                keysLenList[i] = s.length;
                keysData.write(s);
            }
            dos.writeInt(keysData.size());
            keysData.writeTo(dos);
            dos.writeInt(keys.length);
            for (int i = 0; i < keys.length; i++) {
                dos.writeInt(keysOffsets[i]);
                dos.writeShort(keysLenList[i]);
                // After each key's string position come the start of its entries in the value
                // section and its entry count, the difference of consecutive keyOffsets.
                dos.writeInt(trie.keyOffsets[i]);
                dos.writeShort(trie.keyOffsets[i + 1] - trie.keyOffsets[i]);
            }
        }

        final int[] idsList;
        {
            // Values are interleaved as an ID int followed by its float weight, one pair per
            // valueIds entry, which relies on weights having the same length.
            idsList = trie.valueIds;
            dos.writeInt(idsList.length);
            for (int i = 0; i < idsList.length; i++) {
                dos.writeInt(idsList[i]);
                dos.writeFloat(trie.weights[i]);
            }
        }

        // Characters are written in KindComparator(12) order, each as UTF-8 bytes with a short
        // length, followed by its sorted initials, each prefixed by a single length byte.
        final List<Map.Entry> charEntries = CollectionsKt.sortedWith(trie.charSets.entrySet(), new KindComparator(12));
        dos.writeInt(charEntries.size());
        for (final Map.Entry entry : charEntries) {
            final Character character = (Character) entry.getKey();
            final HashSet<String> readings = (HashSet<String>) entry.getValue();
            final byte[] charBytes = String.valueOf(character.charValue()).getBytes(Charsets.UTF_8);
            dos.writeShort(charBytes.length);
            dos.write(charBytes);

            dos.writeShort(readings.size());
            for (final String reading : (List<String>) CollectionsKt.sorted(readings)) {
                final byte[] readingBytes = reading.getBytes(Charsets.UTF_8);
                dos.writeByte(readingBytes.length);
                dos.write(readingBytes);
            }
        }

        final var suggestKeysData = new ByteArrayOutputStream();

        final int[] suggestKeysOffsets;
        final int[] suggestKeysLenList;
        {
            final String[] suggestKeys = trie.reverseKeys;
            final int[] suggestOffsets = trie.reverseOffsets;
            suggestKeysOffsets = new int[suggestKeys.length];
            suggestKeysLenList = new int[suggestKeys.length];
            for (int i = 0; i < suggestKeys.length; i++) {
                suggestKeysOffsets[i] = suggestKeysData.size();
                final byte[] s = suggestKeys[i].getBytes(Charsets.UTF_8);
                suggestKeysLenList[i] = s.length;
                suggestKeysData.write(s);
            }
            dos.writeInt(suggestKeysData.size());
            suggestKeysData.writeTo(dos);
            dos.writeInt(suggestKeys.length);
            for (int i = 0; i < suggestKeys.length; i++) {
                dos.writeInt(suggestKeysOffsets[i]);
                dos.writeShort(suggestKeysLenList[i]);
                dos.writeInt(suggestOffsets[i]);
                dos.writeShort(suggestOffsets[i + 1] - suggestOffsets[i]);
            }
        }

        {
            // Suggestion word IDs, referenced by the ranges written with each suggestion key.
            final int[] suggestIds = trie.reverseIds;
            dos.writeInt(suggestIds.length);
            for (final int id : suggestIds) {
                dos.writeInt(id);
            }
        }

        {
            // The sorted view is written as sortedIndex and sortedWeights interleaved, one pair
            // per word.
            dos.writeInt(trie.sortedIndex.length);
            for (int i = 0; i < trie.sortedIndex.length; i++) {
                dos.writeInt(trie.sortedIndex[i]);
                dos.writeFloat(trie.sortedWeights[i]);
            }
        }

        // Flushes the buffer so every byte reaches fos; the stream is not closed, so the caller
        // still owns fos and must close it.
        dos.flush();
    }
}
