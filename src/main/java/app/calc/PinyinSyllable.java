/*
 * Holds a syllable's full spelling, its initial and fin parts, and its candidate labels.
 * getCandidates returns the stored list itself, so every caller shares that one list.
 */
package app.calc;

import java.util.List;

/**
 * A pinyin syllable (initial + final) with its candidate words.
 * */
public final class PinyinSyllable {

	public final String pinyin;
	public final String initial;
	public final String fin;
	public final List<Label> candidates;



	public PinyinSyllable(final String pinyin, final String initial, final String fin, final List<Label> candidates) {
		this.pinyin = pinyin;
		this.initial = initial;
		this.fin = fin;
		this.candidates = candidates;
	}

	public final List<Label> getCandidates() {
		return candidates;
	}
}
