/*
 * Holds the key lists for keyboard rows and panels, plus stateless helpers used during input. The
 * helpers commit a syllable, keep typed letter case, map flat-tongue initials to retroflex ones,
 * and read editor flags for the enter action and password fields. Others produce a one-line or
 * masked preview of the text, merge English completions with whole words, and rank single-hanzi
 * candidates for an initial.
 */
package app.calc

import android.text.InputType
import android.view.inputmethod.EditorInfo
import java.util.Locale

/** 拼音模式键及各面板切换键。 */
@JvmField
val modeKeys: List<Key> = listOf(
    PinyinMode(false),
    PinyinMode(true),
    PanelKey(PanelType.TOKEN),
    PanelKey(PanelType.SYMBOLS),
    PanelKey(PanelType.PUNCT),
    PanelKey(PanelType.EMOJI),
)

/** 底栏按键。 */
@JvmField
val bottomRowKeys: List<Key> = listOf(
    ActionKey.SHIFT,
    BlankKey.INSTANCE,
    ActionKey.SPACE,
    EmptyToken.INSTANCE,
    ActionKey.DELETE,
    ActionKey.CLEAR,
    ActionKey.ENTER,
)

/** 面板页的按键行。 */
@JvmField
val panelPageKeys: List<Key> = listOf(
    ActionKey.BACK,
    PanelKey(PanelType.TOKEN),
    PanelKey(PanelType.SYMBOLS),
    PanelKey(PanelType.PUNCT),
    PanelKey(PanelType.EMOJI),
)

/** 带分隔键的底栏按键。 */
@JvmField
val bottomRowKeysWithSeparator: List<Key> = listOf(
    ActionKey.SHIFT,
    BlankKey.INSTANCE,
    ActionKey.SPACE,
    EmptyToken.INSTANCE,
    ActionKey.DELETE,
    ActionKey.CLEAR,
    ActionKey.SEPARATOR,
    ActionKey.ENTER,
)

/**
 * 在等待声母的状态下写入声母和韵母并提交。
 */
fun applySyllable(composer: PinyinComposer, initial: String, final: String): Boolean {
    // Acts only while the composer waits for an initial with nothing pending, and otherwise
    // returns false. An empty final still commits and returns true, without applying the initial.
    if (composer.state == ComposerState.INITIAL && composer.pending == null) {
        if (final.isNotEmpty()) {
            composer.applyInitial(initial)
            composer.applyFinal(final)
        }
        composer.commit()
        return true
    }
    return false
}

/**
 * 以不区分大小写的方式匹配已输入的前缀时保留该前缀，其余部分转为小写。
 */
fun String.keepTypedPrefix(buf: CharSequence): String {
    val prefix = buf.toString()
    // An empty buffer always matches, so the whole word is lowercased. For example, "Hello" with
    // buffer "HE" gives "HEllo".
    return if (startsWith(prefix, ignoreCase = true)) {
        "$buf" + drop(buf.length).lowercase(Locale.ROOT)
    } else {
        lowercase(Locale.ROOT)
    }
}

/**
 * 平舌声母对应的翘舌声母。
 */
fun retroflexOf(initial: String?): String? =
    when (initial) {
        "z" -> "zh"
        "s" -> "sh"
        "c" -> "ch"
        else -> null
    }

/**
 * 根据输入框的 imeOptions 得出回车键动作，无动作时返回 null。
 */
fun editorAction(imeOptions: Int, actionId: Int, preferActionId: Boolean): Int? {
    // 0x40000000：不显示回车动作
    if ((imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
        // This flag is checked first, so it overrides even a preferred `actionId`.
        return null
    }
    // An `actionId` of 0 means none was given, so the action falls back to the masked `imeOptions`
    // value.
    if (preferActionId && actionId != 0) {
        return actionId
    }
    val action = imeOptions and EditorInfo.IME_MASK_ACTION
    // 0 与 1 表示未指定或无动作
    return if (action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) action else null
}

/**
 * 取文本末尾最多 512 个字符用于预览，不拆开代理对；需要遮挡时每个码点显示为圆点。
 */
fun previewText(text: String?, masked: Boolean): String {
    val s = text ?: ""
    // For a 600-char text, `start` is 88. If s[88] is a low surrogate and s[87] a high one,
    // slicing moves to 89 so the pair is not split.
    var start = s.length - 512
    if (start < 0) {
        start = 0
    }
    val tail = s.substring(
        if (start > 0 && start < s.length && Character.isLowSurrogate(s[start]) &&
            Character.isHighSurrogate(s[start - 1])
        ) start + 1 else start
    )
    return if (masked) {
        "\u2022".repeat(tail.codePointCount(0, tail.length))
    } else {
        // Line breaks become spaces to keep the preview on one line.
        tail.replace('\n', ' ').replace('\r', ' ')
    }
}

/**
 * 生成英文候选：补全在前、整词在后，按显示文字去重。
 */
fun wordCandidates(typed: String, completions: List<String>, words: List<String>, capsMode: Int): ArrayList<KeyCell> {
    // `capsMode` 2 or more uppercases every word. Mode 1 with nothing typed capitalizes only the
    // first letter. Any other case keeps the typed prefix as typed and lowercases the rest.
    val cased = words.map { word ->
        if (capsMode >= 2) {
            word.uppercase(Locale.ROOT)
        } else if (capsMode == 1 && typed.isEmpty()) {
            if (word.isNotEmpty()) {
                word[0].toString().uppercase(Locale.ROOT) + word.substring(1)
            } else {
                word
            }
        } else {
            word.keepTypedPrefix(typed)
        }
    }
    val wordCells = cased.map { KeyCell(WordKey(it), it, "") }
    val cellsByLabel = wordCells.associateBy { it.label }
    val completionCells = completions.map { suffix ->
        val part = if (capsMode >= 2) suffix.uppercase(Locale.ROOT) else suffix.lowercase(Locale.ROOT)
        val text = typed + part
        val lookup = if (capsMode >= 2) text.uppercase(Locale.ROOT) else text
        // When a completion spells the same label as a word, the word's cell is reused. For
        // example, typed "he", suffix "llo" and word "hello" give one `WordKey` cell, not a
        // `SuffixKey`.
        cellsByLabel[lookup] ?: KeyCell(SuffixKey(part), text, "")
    }
    val seen = HashSet<String>()
    val result = ArrayList<KeyCell>()
    // Completions come first, and the first cell with a given label wins, so later duplicates are
    // dropped.
    for (cell in completionCells + wordCells) {
        if (seen.add(cell.label)) {
            result.add(cell)
        }
    }
    return result
}

/**
 * 判断 inputType 是否为密码输入。
 */
fun isPasswordInput(inputType: Int): Boolean {
    val inputClass = inputType and InputType.TYPE_MASK_CLASS
    val variation = inputType and InputType.TYPE_MASK_VARIATION
    // Non-text classes count as passwords only for the number-password variation, and any other
    // class is false.
    return if (inputClass != InputType.TYPE_CLASS_TEXT) {
        inputClass == InputType.TYPE_CLASS_NUMBER && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD
    } else {
        variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
    }
}

/**
 * 某声母下的单字候选：先放首字符合的预测，再补足得分最高的单字，最多 24 个。
 */
fun hanziCandidates(ini: String, store: Store, dict: HanziDict, predictions: List<String>): List<String> {
    // Insertion order is kept, so matching predictions stay first in their given order and
    // duplicates collapse.
    val result = LinkedHashSet<String>()
    for (prediction in predictions) {
        if (prediction.isNotEmpty() && dict.initialsOf(prediction[0]).contains(ini)) {
            result.add(prediction)
        }
    }
    val best = HashMap<String, Float>()
    for (syllable in store.syllablesFor(ini)) {
        val words = dict.wordsFor(syllable.id)
        val scores = dict.scoresFor(syllable.id)
        for (i in words.indices) {
            val word = words[i]
            // Only one-character words within `HANZI_RANGE` are ranked. A character reached
            // through several syllables keeps its highest score, and a missing score counts as
            // negative infinity.
            if (word.length == 1 && word[0] in PinyinComposer.HANZI_RANGE) {
                val score = scores.getOrElse(i) { Float.NEGATIVE_INFINITY }
                val previous = best[word]
                if (previous == null || score > previous) {
                    best[word] = score
                }
            }
        }
    }
    val ranked = best.entries.sortedByDescending { it.value }
    // Only as many ranked entries as slots left below 24 are taken. An entry already present from
    // the predictions is not added again, so the list can end up shorter than 24.
    for (entry in ranked.take(maxOf(24 - result.size, 0))) {
        result.add(entry.key)
    }
    return result.toList()
}

/** 两者都为假时返回真。 */
fun neither(first: Boolean, second: Boolean): Boolean = !first && !second
