package app.calc;

import g.a_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public abstract class PinyinT9 {

	/**
	 * Phone keypad keys with their letters; key '1' is the separator key.
	 * */
	public static final List<a_2> t9Keys = Arrays.asList(
		new a_2('1', "分词"),
		new a_2('2', "abc"),
		new a_2('3', "def"),
		new a_2('4', "ghi"),
		new a_2('5', "jkl"),
		new a_2('6', "mno"),
		new a_2('7', "pqrs"),
		new a_2('8', "tuv"),
		new a_2('9', "wxyz")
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
			final var t9Key = (Character) key.a;
			final var letters = (String) key.b;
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
}
