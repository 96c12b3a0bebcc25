/*
 * Backs several callbacks with one class: the `kind` number picks the branch, and `target` is cast
 * to whatever that branch needs, so a wrong pairing fails with a cast exception. One-argument
 * calls test a string against a pinyin prefix, store a suggestion list, or parse a tab-separated
 * count line. Zero-argument calls build the initials keyboard from assets, map index values to
 * frequencies, or return an iterator. Kind 2 hands its rows to `pickInitials`, which fixes the
 * order of keys within each row.
 */
package app.calc

import android.content.Context
import org.json.JSONObject
import app.calc.CalendarFormatter.toStringList as parseStringList
import app.calc.CalendarFormatter.validateIntPair as parseGrid

/**
 * 按 [kind] 区分的多种回调。
 *
 * 无参调用时加载声母键盘布局、汇总音节权重或返回迭代器；
 * 单参调用时过滤候选、保存列表或解析一行计数数据。
 */
class PinyinTask(
    val kind: Int,
    val target: Any?,
) : () -> Any?, (Any?) -> Any? {
    /**
     * 处理单个参数。
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? =
        when (kind) {
            // True when the pinyin of the argument starts with `target`, which makes this usable
            // as a filter predicate over candidate strings.
            0 -> {
                val text = p1 as String
                toPinyin(text).startsWith(target as String)
            }
            1 -> {
                (target as SuggestionState).suggestions = p1 as List<String>
                Unit
            }
            3 -> {
                // 每行格式：第一项\t第二项\t次数
                val line = p1 as String
                val parts = line.split('\t')
                // A line with fewer than three fields, or a third field that is not an integer, is
                // skipped. For example, "ni\thao\t5" sets counts["ni"]["hao"] = 5, and a repeated
                // pair overwrites the earlier count.
                val count = parts.getOrNull(2)?.toIntOrNull()
                if (count != null) {
                    val counts = (target as PairCounts).counts
                    counts.getOrPut(parts[0]) { HashMap() }[parts[1]] = count
                }
                Unit
            }
            else -> if (p1 === target) "(this Collection)" else p1.toString()
        }

    /**
     * 无参计算。
     */
    override fun invoke(): Any? =
        when (kind) {
            2 -> {
                val context = target as Context
                // Reads syllables.txt line by line into a `Store`, and the initials offered on the
                // keyboard come from that store.
                val store = context.assets.open("syllables.txt").bufferedReader().useLines { Store(it) }

                val json = JSONObject(context.assets.open("layout.json").bufferedReader().use { it.readText() })

                parseStringList(json.getJSONArray("initials"))
                parseStringList(json.getJSONArray("finals")).toSet()
                parseGrid(json.getJSONArray("initial_grid"))
                parseGrid(json.getJSONArray("final_grid"))
                parseGrid(json.getJSONArray("hanzi_grid"))

                // 声母的显示文字，未配置时直接显示声母本身
                val labelsJson = json.optJSONObject("initial_labels")
                val labels: Map<String, String> =
                    if (labelsJson == null) {
                        emptyMap()
                    } else {
                        labelsJson.keys().asSequence().associateWith { labelsJson.getString(it) }
                    }
                // Each cell is labelled from initial_labels, or with the initial itself when no
                // label is set. Cells are built in sorted initial order, and that order is kept in
                // the first element of the returned pair.
                val cells = PinyinComposer(store).initials.sorted().map { initial ->
                    KeyCell(InitialKey(initial), labels[initial] ?: initial, "")
                }
                val cellsByInitial = LinkedHashMap<String, KeyCell>()
                for (cell in cells) {
                    cellsByInitial[(cell.key as InitialKey).initial] = cell
                }
                // Row layout is fixed here. An initial missing from the store is left out of its
                // row, and an initial not named in any row still appears in `cells`.
                val rows = listOf(
                    pickInitials(cellsByInitial, "b", "c", "ch", "d", "f", "g", "h", "j"),
                    pickInitials(cellsByInitial, "k", "l", "m", "n", "p", "q", "r"),
                    pickInitials(cellsByInitial, "s", "sh", "t", "w", "x"),
                    pickInitials(cellsByInitial, "y", "z", "zh"),
                )
                Pair(cells, rows)
            }
            4 -> {
                val k = target as Store
                // Each index value maps to the frequency of its key, or 0.0 when none is recorded.
                // If two keys share a value, the later entry wins.
                k.index.entries.associate { (key, value) ->
                    value to (k.frequencies[key] ?: 0.0)
                }
            }
            else -> (target as Iterable<*>).iterator()
        }

    companion object {
        /**
         * 按给定顺序取出映射中存在的键。
         */
        @JvmStatic
        fun pickInitials(map: LinkedHashMap<String, KeyCell>, vararg keys: String): ArrayList<KeyCell> {
            // The result follows the order of `keys`, not the map's order, and keys missing from
            // the map are dropped.
            val list = ArrayList<KeyCell>()
            for (key in keys) {
                val cell = map[key]
                if (cell != null) {
                    list.add(cell)
                }
            }
            return list
        }
    }
}
