/*
 * Packs thirty shared function objects into one Lambda subclass, with each behavior chosen by its
 * index in a switch. The no-argument invoke loads the system color emoji font for 27. For 28 it
 * lists the symbol candidates the shared typeface can draw. Any other index yields a new character
 * BreakIterator. The one-argument invoke pulls fields from Triple, PinyinSyllable or Label values,
 * or turns a string into T9 digits. Otherwise it returns its argument unchanged.
 */
package app.calc;

import android.graphics.Paint;
import android.graphics.Typeface;

import kotlin.Triple;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared function objects selected by {@link #index}: {@link #invoke()} creates a value,
 * {@link #invoke(Object)} maps one.
 */
public final class PinyinFunction extends Lambda implements Function1, Function0 {

    /**
     * Each constant's index selects its switch case in both invoke methods; changing a number changes its
     * behavior.
     */
    public static final PinyinFunction
        ENTRY_KEY = new PinyinFunction(0),
        NEGATED_SCORE = new PinyinFunction(1),
        T9_DIGITS = new PinyinFunction(2),
        IDENTITY_STRING = new PinyinFunction(3),
        PASS_THROUGH = new PinyinFunction(4),
        UNSUPPORTED = new PinyinFunction(5),
        FIRST_HANZI = new PinyinFunction(6),
        INITIAL = new PinyinFunction(7),
        PINYIN_FIELD = new PinyinFunction(8),
        FULL_PINYIN = new PinyinFunction(9),
        INITIAL_ONLY = new PinyinFunction(10),
        INITIAL_TEXT = new PinyinFunction(11),
        INITIAL_LABEL = new PinyinFunction(12),
        PINYIN_LABEL = new PinyinFunction(13),
        PINYIN_TEXT = new PinyinFunction(14),
        INITIAL_DISPLAY = new PinyinFunction(15),
        FIRST_OR_INITIAL = new PinyinFunction(16),
        FIRST_OR_INITIAL_ALT = new PinyinFunction(17),
        PINYIN_PLAIN = new PinyinFunction(18),
        PINYIN_RAW = new PinyinFunction(19),
        TIP_TEXT = new PinyinFunction(20),
        INITIAL_PLAIN = new PinyinFunction(21),
        IDENTITY = new PinyinFunction(22),
        PINYIN_QUOTED = new PinyinFunction(23),
        TIP_ZH = new PinyinFunction(24),
        TEXT_IDENTITY = new PinyinFunction(25),
        PLAIN_TEXT = new PinyinFunction(26);
    public static final PinyinFunction
        EMOJI_TYPEFACE = new PinyinFunction(27),
        GLYPH_SUPPORTED = new PinyinFunction(28);
    public static final PinyinFunction
        CHARACTER_BREAKER = new PinyinFunction(29);




    /**
     * The switch selector for both invoke methods; a value with no matching case falls to each
     * switch's default.
     */
    public final int index;

    public PinyinFunction(final int i) {
        // Registers arity 1 with Kotlin's Lambda base, matching invoke(Object), even for the
        // instances used through invoke().
        super(1);
        index = i;
    }





	@Override
	public Object invoke() {
		return switch (index) {
			// Index 29, and every index other than 27 and 28, lands here and gets a fresh iterator
			// on each call.
			default
				-> BreakIterator.getCharacterInstance();
			case 27 -> {        // EMOJI_TYPEFACE
				Typeface tf;
				// Catching Throwable makes a missing or unreadable font file give null instead of
				// an exception.
				try {
					tf = Typeface.createFromFile("/system/fonts/NotoColorEmoji.ttf");
				} catch (Throwable e) {
					tf = null;
				}
				yield tf;
			}
			case 28 -> {        // GLYPH_SUPPORTED
				// The Paint carries the shared typeface so hasGlyph checks that font. Symbols it
				// cannot render are dropped, and the kept ones stay in candidate order.
				final var p = new Paint();
				p.setTypeface(ImeUtilsKt.getTypeface());
				final var glyphs = new ArrayList<String>();
				for (final Object glyph : ImeKeyboardView.SYMBOL_CANDIDATES) {
					if (p.hasGlyph((String) glyph)) glyphs.add((String) glyph);
				}
				yield glyphs;
			}
		};
	}

	@Override
	public Object invoke(final Object object) {
		return switch (index) {
			case 0    // ENTRY_KEY
				-> ((Triple) object).getFirst();
			// Negating the score lets an ascending sort on this key put the highest-scored Triple
			// first; a score of 3 becomes -3.
			case 1    // NEGATED_SCORE
				-> -((TextStyle) ((Triple) object).getThird()).score;

			case 15 -> ((PinyinSyllable) object).initial;
			// String plus char concatenates, so "ni" becomes "ni'".
			case 23 -> ((PinyinSyllable) object).pinyin + '\'';        // pinyin + quote
			case 21 -> ((PinyinSyllable) object).initial;
			case 18, 19 -> ((PinyinSyllable) object).pinyin;
			// The result is the first candidate's text. It falls back to the initial when the
			// candidate list is empty or that label's text is null.
			case 16, 17 -> {
				final var syllable = (PinyinSyllable) object;
				final var candidates = syllable.getCandidates();
				final Label candidate = candidates.isEmpty() ? null : candidates.get(0);
				final var candidateText = candidate != null ? candidate.text : null;
				if (candidateText != null) {
					yield candidateText;
				} else {
					yield syllable.initial;
				}
			}
			case 20, 24 -> ((Label) object).text;        // candidate => word
			case 8 -> ((PinyinSyllable) object).pinyin;
			case 10 -> ((PinyinSyllable) object).initial;

			// Same lookup as 16 and 17, but it falls back to an empty string instead of the
			// initial.
			case 6
				-> {
					final List<Label> labels = ((PinyinSyllable) object).getCandidates();
					final Label label = labels.isEmpty() ? null : labels.get(0);
					final String text = label != null ? label.text : null;
					yield text != null ? text : "";
				}
			// Characters with no key become '1', so "ni'hao" gives "641426".
			case 2
				-> PinyinT9.toT9Digits((String) object);
			case 7 -> ((PinyinSyllable) object).initial;

			case 9 -> ((PinyinSyllable) object).pinyin;
			case 11, 12 -> ((PinyinSyllable) object).initial;
			case 13, 14 -> ((PinyinSyllable) object).pinyin;
			// This entry accepts no valid argument and always fails.
			case 5 -> throw new NullPointerException();
			// Indexes 3, 4, 22 and 25 to 29 reach this case.
			default -> object;    // return value itself
		};
	}
}
