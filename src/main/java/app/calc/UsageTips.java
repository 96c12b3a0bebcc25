/*
 * Holds a static table of sixteen tips and builds four weighted pools from it once, at class load.
 * Each pool is indexed by a two-bit mode mask: bit 1 admits photoOnly tips and bit 2 excludes
 * singleFanOnly ones. Each tip is repeated once per unit of its effective weight, so a uniform
 * pick from a pool favors heavier tips.
 */
package app.calc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class UsageTips {

	/**
	 * Arrays.asList gives a fixed-size list. Each entry's last argument overrides its flags and
	 * weight, so only the five entries with defaults 24 or 8 keep weight 3, and all the rest end
	 * up with weight 1.
	 */
	public static final List<UsageTip> tips = Arrays.asList(
		new UsageTip("pinyin",
			"全拼：点声母、韵母，再选候选字",
			"Full pinyin: initial, final, then a candidate",
			false, false, 0, 56),
		new UsageTip("ring",
			"沿候选环划动查看更多候选",
			"Slide along the candidate ring for more words",
			false, false, 3, 24),
		new UsageTip("simple",
			"简拼可连续点声母，再从候选环选词",
			"In initial-only mode, tap initials and pick a word",
			false, false, 0, 56),
		new UsageTip("pinyin_swipe",
			"声母区左划进入韵母区，韵母区右划返回声母区",
			"Swipe left from initials to finals, and right from finals to initials",
			false, false, 3, 24),
		new UsageTip("vowels",
			"韵母按首元音分色，可选项随声母变化",
			"Finals use vowel colors and depend on the initial",
			false, false, 0, 56),
		new UsageTip("sheet_page",
			"符号表情页左划下页，右划上页",
			"Symbols/emoji: swipe left for next, right for previous",
			false, false, 0, 56),
		new UsageTip("sheet_exit",
			"符号表情第一页、abc和123右划返回",
			"Swipe right on the first symbols/emoji page, abc or 123 to go back",
			false, false, 0, 56),
		new UsageTip("space",
			"功能列空格键：有完整音节时选首候选",
			"Space picks the first candidate for a completed syllable",
			false, false, 0, 56),
		new UsageTip("paste",
			"点粘贴键📋插入剪贴板文字",
			"Tap Paste 📋 to insert clipboard text",
			false, false, 0, 56),
		new UsageTip("resize",
			"长按候选环，向外放大、向内缩小",
			"Hold the candidate ring; pull out to grow, in to shrink",
			false, false, 3, 24),
		new UsageTip("move",
			"长按候选环以外区域，再拖动平移键盘",
			"Hold anywhere except the candidate ring, then drag to move the keyboard",
			false, false, 3, 24),
		new UsageTip("hands",
			"双击扇面旁空白处切换左右手",
			"Double-tap the blank side beside the fan to switch hands",
			false, true, 3, 8),
		new UsageTip("theme",
			"设置→外观→主题，可切换键盘配色",
			"Settings → Appearance → Theme changes keyboard colors",
			false, false, 0, 56),
		new UsageTip("background",
			"设置→外观→键盘背景，可选本地照片",
			"Settings → Appearance → Backdrop includes your own photo",
			false, false, 0, 56),
		new UsageTip("photo_move",
			"长按拖动露出的背景可移动照片",
			"Hold and drag exposed background to move the photo",
			true, false, 0, 48),
		new UsageTip("photo_zoom",
			"双指缩放背景照片",
			"Pinch to zoom the background photo",
			true, false, 0, 48)
	);

	/**
	 * Indexed by mask 0 to 3; the four pools hold 24, 26, 21 and 23 entries.
	 */
	public static final ArrayList<List<UsageTip>> tipPools;

	// Tip pools for the four mode masks; a tip of weight w appears w times in its pool.
	static {
		int key = 0;
		final List<List<UsageTip>> byWeightList = new ArrayList<>();
		while (key < 4) {
			// Copied into an effectively final local so the filter lambda can capture it.
			final int maskKey = key;
			// A tip is dropped when it is photoOnly and bit 1 is clear, or singleFanOnly and bit 2
			// is set. For example, mask 2 drops both photo tips and "hands".
			byWeightList.add(tips.stream().filter(t -> !(t.photoOnly && 0 == (maskKey & 1))
				&& !(t.singleFanOnly && 0 != (maskKey & 2))
			).toList());
			++key;
		}

		key = 0;
		final ArrayList<List<UsageTip>> initialSorted = new ArrayList<>(4);
		while (key < 4) {
			final List<UsageTip> poolValue = byWeightList.get(key);
			// getAsInt would throw on an empty pool, but every mask keeps the tips that have
			// neither flag, so none is empty.
			final int maxWeight = poolValue.stream().mapToInt(t -> t.weight).max().getAsInt();

			final List<UsageTip> allEligible = new ArrayList<>();
			// Tier t appends every tip of weight at least t. A pool therefore lists all its tips,
			// then the weight-3 tips twice more; mask 0 holds 14 + 5 + 5 = 24 entries.
			for (int tier = 1; tier <= maxWeight; ++tier) {
				final int threshold = tier;
				final List<UsageTip> collected = poolValue.stream()
					.filter(x -> x.weight >= threshold).toList();
				allEligible.addAll(collected);
			}

			initialSorted.add(allEligible);
			++key;
		}
		tipPools = initialSorted;
	}

}
