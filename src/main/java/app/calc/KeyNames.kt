/*
 * Gives Kotlin callers fixed names for Java key classes, panel keys and helpers. Type aliases
 * rename the classes, top-level vals pick shared key instances, extension members rename fields
 * and methods, and two objects group the T9 layout and the PinyinUtils helpers. Every name only
 * forwards, so behaviour lives in the aliased class or the helper it calls. The unchecked-cast
 * suppression is for T9Layout.KEYS, which casts an untyped list.
 */
@file:Suppress("UNCHECKED_CAST")

package app.calc

/**
 * The Kotlin names of the keys, panels and helpers: InputController, PinyinUtils and PinyinTask
 * call the Java key classes and the helpers of PinyinUtils.kt by these names.
 */

typealias ImeHost = ImeListener
typealias Key = ImeKey
/**
 * KeyItem and KeyCell alias the same class, Label, so values pass between them with no conversion.
 */
typealias KeyItem = Label
typealias KeyCell = Label
typealias InitialKey = InitialPart
typealias LetterKey = LetterPart
typealias DigitKey = T9Key
typealias SchemeKey = LayoutOption
typealias EnOrderKey = EnOrder
typealias ChainKey = PinyinMode
typealias ReplaceKey = ReplaceRule
typealias WordKey = Suggestion
typealias SuffixKey = TextItem
typealias SpacerKey = EmptyToken
typealias HeldSegment = PinyinSyllable
typealias PanelState = KeyboardPage
typealias SurroundingTextReader = SurroundingTextUtil

/** The backspace key; the key repeat sends the same instance. */
val BackspaceKey: Key = BlankKey.INSTANCE
val ShiftKey: Key = ActionKey.SHIFT
/** The hub of the punctuation and emoji grids: it closes the grid. */
val GridHubKey: Key = DefaultKey.INSTANCE
val EmojiKey: Key = PanelKey(PanelType.EMOJI)

/**
 * chained is simple under another name; PinyinMode and KeyboardPage both expose it this way.
 */
val PinyinMode.chained: Boolean get() = simple
val ReplaceRule.deleteCount: Int get() = del
val KeyboardPage.chained: Boolean get() = simple
val KeyboardPage.lang: String get() = language
val PinyinSyllable.finalPart: String get() = fin
/** The keys offered for a held segment: its candidates. */
fun PinyinSyllable.options(): List<Label> = candidates

/** The T9 keys as (digit, letters), '1' the separator first. */
object T9Layout {
    /**
     * A getter, so t9Keys is read and cast on every access; the cast is unchecked, so a wrong
     * element type only fails where a pair is used.
     */
    val KEYS: List<Pair<Char, String>> get() = PinyinT9.t9Keys as List<Pair<Char, String>>
}

/** The composer as applySyllable names it. */
val PinyinComposer.state: InputPhase get() = mode()
val PinyinComposer.pending: String? get() = initialText
fun PinyinComposer.applyInitial(initial: String) = openCode(initial)
fun PinyinComposer.applyFinal(final: String) = selectFinal(final)
/**
 * Passes commitFinal's Boolean through unchanged.
 */
fun PinyinComposer.commit(): Boolean = commitFinal()

/** The controller's names for the helpers of PinyinUtils.kt. */
object InputHelpers {
    fun hanziForInitial(initial: String, store: Store, dict: HanziDict, context: List<String>): List<String> =
        hanziCandidates(initial, store, dict, context)
    fun masked(text: String?, password: Boolean): String = previewText(text, password)
    fun matchCase(word: String, typed: CharSequence): String = word.keepTypedPrefix(typed)
    fun initialHint(initial: String?): String? = retroflexOf(initial)
    fun englishSuggestions(typed: String, tails: List<String>, words: List<String>, capsMode: Int): ArrayList<KeyCell> =
        wordCandidates(typed, tails, words, capsMode)
    fun editorAction(imeOptions: Int, actionId: Int, preferActionId: Boolean): Int? =
        app.calc.editorAction(imeOptions, actionId, preferActionId)
    // Qualified for the same reason as editorAction above.
    fun isPasswordInput(inputType: Int): Boolean = app.calc.isPasswordInput(inputType)
    fun shouldSendBackspace(removed: Boolean, held: Boolean): Boolean = neither(removed, held)
    fun isSameSyllable(composer: PinyinComposer, initial: String, final: String): Boolean =
        applySyllable(composer, initial, final)
}
