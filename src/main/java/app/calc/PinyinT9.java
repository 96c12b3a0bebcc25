package app.calc;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public abstract class PinyinT9 {

	/**
	 * Phone keypad keys with their letters; key '1' is the separator key.
	 * */
	public static final List<Pair<Character, String>> t9Keys = Arrays.asList(
		new Pair('1', "分词"),
		new Pair('2', "abc"),
		new Pair('3', "def"),
		new Pair('4', "ghi"),
		new Pair('5', "jkl"),
		new Pair('6', "mno"),
		new Pair('7', "pqrs"),
		new Pair('8', "tuv"),
		new Pair('9', "wxyz")
	);

	public static final HashMap<Character, Character> letterToKey = prepareLetterIndex();

	/**
	 * Starts at index 1 so the separator entry's text is never indexed; only the lowercase letters
	 * of keys 2 to 9 become map keys.
	 */
	private static HashMap<Character, Character> prepareLetterIndex() {
		// 26 个拉丁小写字母
		final var index = new HashMap<Character, Character>(26);
		// Map 2…9 到 abc…wxyz
		for (final var key : t9Keys.subList(1, 9)) {
			final var t9Key = key.getFirst();
			final var letters = key.getSecond();
			for (int i = 0, n = letters.length(); i < n; ++ i) {
				final var letter = letters.charAt(i);
				index.put(letter, t9Key);    // 允许覆盖
			}
		}
		// Capacity: 26
		return index;
	}

	/**
	 * Transform pinyin to T9 keypad code digits, e.g., nihao --> 64426
	 *
	 * Characters without a key become '1'.
	 * */
	public static String toT9Digits(final String pinyin) {
		// Empty pinyin yields an empty string.
		final var digits = new ArrayList<Character>(pinyin.length());
		for (int i = 0; i < pinyin.length(); ++ i) {
			final var c = pinyin.charAt(i);
			// Uppercase letters, apostrophes and digits fall to '1': "ni'hao" gives "641426".
			digits.add(letterToKey.getOrDefault(c, '1'));
		}
		return digits.stream().map(Object::toString).collect(Collectors.joining());
	}

	/**
	 * Spells T9 digits with the table's syllables: the whole syllables, or their beginnings, whose
	 * digits start with the given ones, each as long as the digits; the spelling of the most
	 * frequent syllable first, e.g. "64" gives "ni" before "mi".
	 */
	public static List<String> t9Spellings(final PinyinDictionary table, final String digits) {
		final var best = new HashMap<String, Double>();
		for (final var entry : table.syllableFrequencies.getValue().entrySet()) {
			final var pinyin = entry.getKey();
			if (pinyin.length() >= digits.length() && toT9Digits(pinyin).startsWith(digits)) {
				best.merge(pinyin.substring(0, digits.length()), entry.getValue(), Math::max);
			}
		}
		final var spellings = new ArrayList<>(best.keySet());
		spellings.sort(Comparator.comparing((String spelling) -> -best.get(spelling)).thenComparing(Comparator.naturalOrder()));
		return spellings;
	}
}
