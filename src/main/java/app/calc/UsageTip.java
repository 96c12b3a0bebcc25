/*
 * Value record for one tip: an id, Chinese and English text, two eligibility flags and a weight.
 * equals, hashCode and toString all work field by field over those six values.
 */
package app.calc;

import java.util.Objects;

public final class UsageTip {
	public final String tipId;
	/** Chinese tip text. */
	public final String zhText;
	/** English tip text. */
	public final String enText;
	public final boolean photoOnly;
	public final boolean singleFanOnly;
	public final int weight;

	/**
	 * Bits 8, 16 and 32 of {@code defaults} replace photo, fanOnly and weight with false, false and 1.
	 */
	public UsageTip(final String id, final String zh, final String en, final boolean photo, final boolean fanOnly, final int weight, final int defaults) {
		this.tipId = id;
		this.zhText = zh;
		this.enText = en;
		// Defaults 56 (8+16+32) forces false, false and 1 whatever is passed. Defaults 24 keeps
		// the passed weight, 48 keeps the passed photo flag, and 8 keeps both fanOnly and weight.
		this.photoOnly = (defaults & 0x8) != 0 ? false : photo;
		this.singleFanOnly = (defaults & 0x10) != 0 ? false : fanOnly;
		this.weight = (defaults & 0x20) != 0 ? 1 : weight;
	}

	@Override
	public boolean equals(final Object other) {
		if (this == other) return true;
		if (!(other instanceof final UsageTip t)) return false;
		return Objects.equals(tipId, t.tipId)
			&& Objects.equals(zhText, t.zhText)
			&& Objects.equals(enText, t.enText)
			&& photoOnly == t.photoOnly
			&& singleFanOnly == t.singleFanOnly
			&& weight == t.weight;
	}

	@Override
	public int hashCode() {
		// Mixes the same six fields that equals compares, so equal tips give equal hashes.
		int result = tipId.hashCode();
		result = 31 * result + zhText.hashCode();
		result = 31 * result + enText.hashCode();
		result = 31 * result + Boolean.hashCode(photoOnly);
		result = 31 * result + Boolean.hashCode(singleFanOnly);
		result = 31 * result + weight;
		return result;
	}

	@Override
	public String toString() {
		return "UsageTip(id=" + tipId + ", zh=" + zhText + ", en=" + enText + ", photoOnly=" + photoOnly + ", singleFanOnly=" + singleFanOnly + ", weight=" + weight + ')';
	}
}
