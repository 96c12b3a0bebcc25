package app.calc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 分类与标签表，以及保存在 "ime" 偏好中、以逗号分隔的 id 列表的读写。
 */
public abstract class ImePrefs {
    /**
     * In each pair, the first string is the Chinese label and the second is the English one.
     */
    public static final List<g.a_2> CATEGORIES = h.k_2.K(new g.a_2[]{new g.a_2("精选", "Featured"),
        new g.a_2("全部", "All"),
        new g.a_2("浅色", "Light"),
        new g.a_2("深色", "Dark"),
        new g.a_2("收藏", "Saved"),
        new g.a_2("最近", "Recent")});
    public static final List<g.a_2> TAGS = h.k_2.K(new g.a_2[]{new g.a_2("搭配", "Match"),
        new g.a_2("快捷", "Quick"),
        new g.a_2("全部", "All"),
        new g.a_2("渐变", "Gradient"),
        new g.a_2("纹理", "Texture"),
        new g.a_2("深色", "Dark"),
        new g.a_2("图案", "Pattern"),
        new g.a_2("收藏", "Saved"),
        new g.a_2("最近", "Recent"),
        new g.a_2("自定义", "Custom")});
    /**
     * Keys 5, 8, 12 and 14 have no entry, so looking them up in this map returns null.
     */
    public static final Map<Integer, List<Integer>> TAG_NAMES = h.x.I(new g.a_2[]{new g.a_2(0, h.k_2.K(new Integer[]{0, 9, 16})),
        new g.a_2(1, h.k_2.K(new Integer[]{2, 26, 16})),
        new g.a_2(2, h.k_2.K(new Integer[]{3, 26, 16})),
        new g.a_2(3, h.k_2.K(new Integer[]{4, 6, 19})),
        new g.a_2(4, h.k_2.K(new Integer[]{16, 21, 0})),
        new g.a_2(6, h.k_2.K(new Integer[]{6, 15, 4})),
        new g.a_2(7, h.k_2.K(new Integer[]{7, 20, 16})),
        new g.a_2(9, h.k_2.K(new Integer[]{4, 6, 15})),
        new g.a_2(10, h.k_2.K(new Integer[]{12, 4, 6})),
        new g.a_2(11, h.k_2.K(new Integer[]{16, 21, 0})),
        new g.a_2(13, h.k_2.K(new Integer[]{16, 17, 0})),
        new g.a_2(15, h.k_2.K(new Integer[]{11, 4, 15})),
        new g.a_2(16, h.k_2.K(new Integer[]{26, 3, 23})),
        new g.a_2(17, h.k_2.K(new Integer[]{16, 17, 9})),
        new g.a_2(18, h.k_2.K(new Integer[]{24, 16, 0})),
        new g.a_2(19, h.k_2.K(new Integer[]{20, 12, 4})),
        new g.a_2(20, h.k_2.K(new Integer[]{9, 23, 0})),
        new g.a_2(21, h.k_2.K(new Integer[]{9, 0, 26})),
        new g.a_2(22, h.k_2.K(new Integer[]{24, 3, 0})),
        new g.a_2(23, h.k_2.K(new Integer[]{25, 4, 22}))});
    public static final List<Integer> HIGHLIGHT_IDS = h.k_2.K(new Integer[]{0, 3, 1, 2, 11, 13, 23, 17});
    public static final Set<Integer> LIGHT_TAG_IDS = b.a_2.D(new Integer[]{0, 1, 2, 4, 7, 13, 16, 17, 18, 20, 21, 22});
    public static final Set<Integer> DARK_TAG_IDS = b.a_2.D(new Integer[]{3, 6, 9, 10, 11, 15, 19, 23});
    public static final Set<Integer> MATCH_TAG_IDS = b.a_2.D(new Integer[]{0, 2, 3, 9, 21, 23, 24, 26});
    public static final List<Integer> WARM_IDS = h.k_2.K(new Integer[]{0, 2, 3, 4, 6, 16, 19});
    public static final Set<Integer> GRADIENT_TAG_IDS = b.a_2.D(new Integer[]{16, 17, 18});
    public static final Set<Integer> TEXTURE_TAG_IDS = b.a_2.D(new Integer[]{4, 6, 11, 12, 19, 25});
    public static final Set<Integer> PATTERN_TAG_IDS = b.a_2.D(new Integer[]{7, 15, 20, 22});

    /** 读取逗号分隔的 id 列表，忽略无法解析的项 */
    public static List loadIdList(Context context, String key) {
        // A missing key reads as "" and takes the empty branch below.
        String raw = context.getSharedPreferences("ime", 0).getString(key, "");
        List result;
        if (raw != null && raw.length() != 0) {
            ArrayList<Integer> ids = new ArrayList<>();
            result = ids;
            // For example, a stored "3,x,5" loads as [3, 5], because the unparsable "x" is
            // skipped.
            for (Object part : u.e_2.b0(raw, new char[]{','})) {
                Integer parsed = u.l_2.I(u.e_2.f0((String) part).toString());
                if (parsed != null) {
                    ids.add(parsed);
                }
            }
        } else {
            // An empty stored string returns h.s_2.a rather than a new ArrayList.
            result = h.s_2.a;
        }
        return result;
    }

    /** 已存在则移除该 id，否则追加到末尾 */
    public static void toggleId(Context context, String key, int id) {
        // For example, toggling 5 on [3, 5] stores "3", and toggling 7 stores "3,5,7".
        List list = loadIdList(context, key);
        List updated;
        // The int id is boxed to Integer, so contains matches the Integer elements that loadIdList
        // produced.
        if (list.contains(id)) {
            updated = new ArrayList();
            for (Object existing : list) {
                // Removes every copy of id, not only the first one.
                if (((Number) existing).intValue() != id) {
                    updated.add(existing);
                }
            }
        } else {
            updated = h.j_2.h0(list, id);
        }
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // loadIdList already sees the new list.
        context.getSharedPreferences("ime", 0).edit().putString(key, h.j_2.d0(updated, ",", null, null, null, 62)).apply();
    }
}
