/*
 * Holds constant tables (bilingual category and tag label pairs, id-to-id lists and id sets) and
 * two helpers that persist integer id lists in the "ime" SharedPreferences file. loadIdList parses
 * the stored comma-separated string. toggleId loads that list, adds or removes one id and writes
 * the joined string back with apply(). The write is asynchronous, but later reads through the same
 * preferences see it at once.
 */
package app.calc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

/**
 * 分类与标签表，以及保存在 "ime" 偏好中、以逗号分隔的 id 列表的读写。
 */
public abstract class ImePrefs {
    /**
     * Each Pair is (Chinese label, English label).
     */
    public static final List<Pair> CATEGORIES = CollectionsKt.listOf(new Pair[]{new Pair("精选", "Featured"),
        new Pair("全部", "All"),
        new Pair("浅色", "Light"),
        new Pair("深色", "Dark"),
        new Pair("收藏", "Saved"),
        new Pair("最近", "Recent")});
    /**
     * Same (Chinese, English) layout as CATEGORIES, with ten entries.
     */
    public static final List<Pair> TAGS = CollectionsKt.listOf(new Pair[]{new Pair("搭配", "Match"),
        new Pair("快捷", "Quick"),
        new Pair("全部", "All"),
        new Pair("渐变", "Gradient"),
        new Pair("纹理", "Texture"),
        new Pair("深色", "Dark"),
        new Pair("图案", "Pattern"),
        new Pair("收藏", "Saved"),
        new Pair("最近", "Recent"),
        new Pair("自定义", "Custom")});
    /**
     * Every value is a list of three ids. Keys 5, 8, 12 and 14 have no entry, so a lookup for them
     * yields null.
     */
    public static final Map<Integer, List<Integer>> TAG_NAMES = MapsKt.mapOf(new Pair[]{new Pair(0, CollectionsKt.listOf(new Integer[]{0, 9, 16})),
        new Pair(1, CollectionsKt.listOf(new Integer[]{2, 26, 16})),
        new Pair(2, CollectionsKt.listOf(new Integer[]{3, 26, 16})),
        new Pair(3, CollectionsKt.listOf(new Integer[]{4, 6, 19})),
        new Pair(4, CollectionsKt.listOf(new Integer[]{16, 21, 0})),
        new Pair(6, CollectionsKt.listOf(new Integer[]{6, 15, 4})),
        new Pair(7, CollectionsKt.listOf(new Integer[]{7, 20, 16})),
        new Pair(9, CollectionsKt.listOf(new Integer[]{4, 6, 15})),
        new Pair(10, CollectionsKt.listOf(new Integer[]{12, 4, 6})),
        new Pair(11, CollectionsKt.listOf(new Integer[]{16, 21, 0})),
        new Pair(13, CollectionsKt.listOf(new Integer[]{16, 17, 0})),
        new Pair(15, CollectionsKt.listOf(new Integer[]{11, 4, 15})),
        new Pair(16, CollectionsKt.listOf(new Integer[]{26, 3, 23})),
        new Pair(17, CollectionsKt.listOf(new Integer[]{16, 17, 9})),
        new Pair(18, CollectionsKt.listOf(new Integer[]{24, 16, 0})),
        new Pair(19, CollectionsKt.listOf(new Integer[]{20, 12, 4})),
        new Pair(20, CollectionsKt.listOf(new Integer[]{9, 23, 0})),
        new Pair(21, CollectionsKt.listOf(new Integer[]{9, 0, 26})),
        new Pair(22, CollectionsKt.listOf(new Integer[]{24, 3, 0})),
        new Pair(23, CollectionsKt.listOf(new Integer[]{25, 4, 22}))});
    /**
     * Kept as a list, so the order of the eight ids is preserved, unlike the sets below, which
     * only answer membership.
     */
    public static final List<Integer> HIGHLIGHT_IDS = CollectionsKt.listOf(new Integer[]{0, 3, 1, 2, 11, 13, 23, 17});
    /**
     * An id may sit in several sets, e.g. 0 is in both LIGHT_TAG_IDS and MATCH_TAG_IDS, while
     * LIGHT_TAG_IDS and DARK_TAG_IDS share no id.
     */
    public static final Set<Integer> LIGHT_TAG_IDS = SetsKt.setOf(new Integer[]{0, 1, 2, 4, 7, 13, 16, 17, 18, 20, 21, 22});
    public static final Set<Integer> DARK_TAG_IDS = SetsKt.setOf(new Integer[]{3, 6, 9, 10, 11, 15, 19, 23});
    public static final Set<Integer> MATCH_TAG_IDS = SetsKt.setOf(new Integer[]{0, 2, 3, 9, 21, 23, 24, 26});
    public static final List<Integer> WARM_IDS = CollectionsKt.listOf(new Integer[]{0, 2, 3, 4, 6, 16, 19});
    public static final Set<Integer> GRADIENT_TAG_IDS = SetsKt.setOf(new Integer[]{16, 17, 18});
    public static final Set<Integer> TEXTURE_TAG_IDS = SetsKt.setOf(new Integer[]{4, 6, 11, 12, 19, 25});
    public static final Set<Integer> PATTERN_TAG_IDS = SetsKt.setOf(new Integer[]{7, 15, 20, 22});

    /** 读取逗号分隔的 id 列表，忽略无法解析的项 */
    public static List loadIdList(Context context, String key) {
        // A missing key falls back to the default and takes the same empty-list branch as a stored
        // empty value.
        String raw = context.getSharedPreferences("ime", Context.MODE_PRIVATE).getString(key, "");
        List result;
        if (raw != null && raw.length() != 0) {
            ArrayList<Integer> ids = new ArrayList<>();
            result = ids;
            // Worked example: "3, x,,12" splits into "3", " x", "" and "12". Trimming and
            // toIntOrNull keep 3 and 12 and drop the rest. Duplicates are kept as stored.
            for (String part : StringsKt.split(raw, new char[]{','}, false, 0)) {
                Integer parsed = StringsKt.toIntOrNull(StringsKt.trim(part).toString());
                if (parsed != null) {
                    ids.add(parsed);
                }
            }
        } else {
            // An empty stored string returns the shared empty list rather than a new ArrayList.
            result = EmptyList.INSTANCE;
        }
        return result;
    }

    /** 已存在则移除该 id，否则追加到末尾 */
    public static void toggleId(Context context, String key, int id) {
        // Reading through loadIdList means unparsable items in the stored string are dropped when
        // it is rewritten below.
        List list = loadIdList(context, key);
        List updated;
        // Removal drops every occurrence: "5,5,7" toggled with 5 becomes "7".
        if (list.contains(id)) {
            updated = new ArrayList();
            for (Object existing : list) {
                if (((Number) existing).intValue() != id) {
                    updated.add(existing);
                }
            }
        } else {
            // An absent id is appended at the end: "3,8" toggled with 4 becomes "3,8,4".
            updated = CollectionsKt.plus(list, id);
        }
        // joinToString with limit -1 writes every element separated by "," with no prefix or
        // suffix. An emptied list is stored as an empty string, which loadIdList reads back as an
        // empty list.
        context.getSharedPreferences("ime", Context.MODE_PRIVATE).edit().putString(key, CollectionsKt.joinToString(updated, ",", "", "", -1, "...", null)).apply();
    }
}
