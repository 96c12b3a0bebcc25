/*
 * Turns key presses from a radial keyboard view into committed text for Chinese pinyin, Japanese
 * kana, English, T9, letter-by-letter pinyin and Wubi entry. onSelected passes each key to
 * handleKey. handleKey first offers the key to handleBoardKey for the letter-board schemes;
 * otherwise it edits the PinyinComposer, the list of held syllable segments and the learner, then
 * calls refresh to rebuild the view's keys, hub and suggestion list. The composer, heldSegments,
 * inputBuffer and the cached phrase lists are shared state, and updateHeldSuggestions must run
 * after heldSegments changes so that refresh reads fresh phraseItems, rareItems, fuzzyItems and
 * shorterItems. Panel changes go through showPanel, which pushes the old state for undoPanel and
 * either commits or keeps the composition before switching.
 */
package app.calc

import android.os.Build
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import com.drabero.fanyun.FanYunIME
import com.drabero.fanyun.PhrasesActivity
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Routes key presses from the keyboard view into the pinyin composer, the board
 * schemes (ABC / T9 / EN / WUBI) and the candidate engines, and repaints the view.
 */
class InputController(val host: ImeHost) : SelectionListener {
    /** Dictionary the cached [ranker] was built for. */
    var cachedDictionary: Predictor? = null
    /**
     * Built lazily by currentRanker for cachedDictionary and replaced whenever the composer's
     * dictionary object changes, so code should read it through currentRanker rather than
     * directly.
     */
    var ranker: PredictionEngine? = null
    /**
     * Stamped with System.currentTimeMillis just before text is sent to the editor.
     */
    var lastCommitTime: Long = 0
    /**
     * Only its items map is read here, cast to a map from initial to label for the Chinese
     * initials page, so it must be assigned before refresh reaches that page.
     */
    lateinit var layout: PredictionEngine
    /**
     * Syllable store for the active language; reloadLayout replaces it together with composer, so
     * the two always come from the same table file.
     */
    lateinit var table: Store
    /**
     * Holds the pending initial, final or syllable together with the dictionary, history and
     * learner; describeState, refresh and applyChainPinyin check isInitialized because they can
     * run before it is assigned.
     */
    lateinit var composer: PinyinComposer
    /**
     * When absent, the EN scheme finds no words and the token panel gets no completions, so
     * suggestions fall back to the starter list.
     */
    var englishLexicon: Lexicon? = null
    /**
     * Supplies kana readings, the words for each reading and per reading-and-word scores; with no
     * view attached, its presence alone makes isJapanese true.
     */
    var kanaIndex: BigramModel? = null
    /**
     * Read as two parallel arrays, codes and words; the Wubi lookup binary-searches codes, so
     * codes must be in ascending order and words[i] must hold the words for codes[i].
     */
    var wubiTable: WubiTable? = null
    /**
     * When non-null, refreshBoard shows these syllables instead of the top ranked split; each
     * assignment shown here sets it back to null.
     */
    var syllableGroups: List<String>? = null
    /**
     * Attaching a view reloads the syllable table for the view's language and repaints it.
     */
    var keyboardView: ImeKeyboardView? = null
        set(value) {
            field = value
            // The view may start in another language than the loaded syllable table.
            if (value != null) reloadLayout()
        }
    /**
     * Chain mode: choosing an initial while another is pending holds the pending one as an open
     * segment, and returning from the finals page reopens finals; applyChainPinyin copies the flag
     * into the composer and the view.
     */
    var chainPinyin: Boolean = false
    /**
     * Invoked with the new value after showPanel or undoPanel changes the chain mode.
     */
    var onChainChanged: ((Boolean) -> Unit)? = null
    /** Text before the cursor that [contextWords] were looked up for. */
    var contextKey: String? = null
    /**
     * Set to null whenever updateHeldSuggestions produces an empty list; while open (initial-only)
     * segments are held, refresh puts this list ahead of the prefix phrases.
     */
    var pendingSuggestions: List<KeyItem>? = null

    /** Romaji initial → kana row label. */
    val kanaRow: Map<String, String> = mapOf(
        "k" to "\u304b\u884c", "s" to "\u3055\u884c", "t" to "\u305f\u884c",
        "n" to "\u306a\u884c", "h" to "\u306f\u884c", "m" to "\u307e\u884c",
        "y" to "\u3084\u884c", "r" to "\u3089\u884c", "w" to "\u308f\u884c",
        "g" to "\u304c\u884c", "z" to "\u3056\u884c", "d" to "\u3060\u884c",
        "b" to "\u3070\u884c", "p" to "\u3071\u884c",
    )

    /** Raw letters typed on the board schemes. */
    val inputBuffer = StringBuilder()
    /**
     * Board-scheme matches; each WordMatch records how many buffer characters it consumes, which
     * commitWordCandidate deletes after a commit.
     */
    var candidates: List<WordMatch> = emptyList()
    /** Candidate syllable splits of [inputBuffer], best first. */
    var rankedCandidates: List<List<String>> = emptyList()
    /**
     * Shown on the English panels when nothing else fills the suggestion row.
     */
    val englishStarters: List<String> = listOf(
        "the", "I", "to", "a", "and", "in", "is", "it", "you", "that", "of", "for", "on", "are", "was",
    )
    /**
     * Shown in the Japanese pinyin panel when nothing is being composed.
     */
    val japaneseStarters: List<String> = listOf(
        "\u3053\u3093\u306b\u3061\u306f", "\u3042\u308a\u304c\u3068\u3046", "\u306f\u3044",
        "\u304a\u9858\u3044\u3057\u307e\u3059", "\u304a\u306f\u3088\u3046", "\u3059\u307f\u307e\u305b\u3093",
        "\u5927\u4e08\u592b",
    )
    /** Stack of panel states for [undoPanel]. */
    val history = PredictionEngine()
    /**
     * Shared by the token panel and the board schemes.
     */
    val shiftState = ShiftState()
    /**
     * Follow-up words for contextKey, ordered by learned counts; handleKey empties it for most
     * keys, so refresh looks the context up again from the editor text.
     */
    var contextWords: List<String> = emptyList()
    /**
     * Segments typed but not yet committed, in typing order; a segment whose finalPart is empty
     * holds only an initial and is called open below.
     */
    var heldSegments: List<HeldSegment> = emptyList()
    /**
     * phraseItems, shorterItems, rareItems and fuzzyItems are recomputed together by
     * updateHeldSuggestions or hanziPageSuggestions and emptied together by clearHeld; refresh
     * merges them in the order phrase, rare, fuzzy, shorter.
     */
    var phraseItems: List<KeyItem> = emptyList()
    var shorterItems: List<KeyItem> = emptyList()
    var rareItems: List<KeyItem> = emptyList()
    var fuzzyItems: List<KeyItem> = emptyList()
    /**
     * Held pinyin followed by the current syllable or initial, with v shown as ü; refresh rebuilds
     * it and the commit paths set it to empty.
     */
    var toolbarText: String = ""

    /**
     * The view's language flag wins; with no view attached, a loaded kana index decides.
     */
    val isJapanese: Boolean
        get() {
            val view = keyboardView
            return view?.langJa ?: (kanaIndex != null)
        }

    /**
     * Keeps the current chain mode and only changes the panel.
     */
    fun switchPanel(panel: PanelType) {
        showPanel(panel, chainPinyin)
    }

    /**
     * Chinese views get the user's saved phrases followed by the built-in replies, deduplicated;
     * other views get the English list. Emoji and punctuation are added only once the learner has
     * counted them. Everything is then ordered by the "qp" count, highest first. sortedWith is
     * stable, so uncounted entries keep their list order behind every counted one.
     */
    fun quickReplyItems(): ArrayList<KeyItem> {
        val learner = composer.learner
        val view = keyboardView
        val replies = if (view != null && view.langZh) (PhrasesActivity.loadPhrases((host as FanYunIME).prefs) + ZH_QUICK_REPLIES).distinct() else EN_QUICK_REPLIES
        val usedEmoji = ImeKeyboardView.QUICK_EMOJIS.filter { composer.learner.count("e", it) > 0 }
        val usedPunct = ImeKeyboardView.PUNCTUATION.filter {
            !ImeKeyboardView.HIDDEN_PUNCTUATION.contains(it) && composer.learner.count("s", it) > 0
        }
        val ordered = (replies + usedEmoji + usedPunct).distinct()
            .sortedWith(compareByDescending<String> { learner.count("qp", it) })
        return ordered.mapTo(ArrayList()) { KeyItem(Suggestion(it), it, "") }
    }

    /**
     * Whole-phrase candidates for the held segments. The pinyin lookup, the best-phrase fallback
     * and, while the composer is idle, completions of the held pinyin plus a space are used only
     * when every segment has a final. The initials lookup always runs. Results shorter than two
     * characters or than the number of held segments are dropped: for example, with three held
     * segments a two-character word is filtered out.
     */
    fun prefixPhraseItems(): List<KeyItem> {
        if (heldSegments.isEmpty()) return emptyList()
        val dict = composer.dictionary ?: return emptyList()
        val idle = composer.syllable == null && composer.initial == null
        val set = LinkedHashSet<String>()
        if (heldSegments.all { it.finalPart.isNotEmpty() }) {
            if (idle) set.addAll(dict.complete(heldPinyin() + " ", 12, false))
            set.addAll(dict.lookup(heldPinyin()))
            if (set.isEmpty()) {
                val best = bestHeldPhrase()
                if (best != null) set.add(best)
            }
        }
        set.addAll(dict.lookupByInitials(heldSegments.joinToString(" ") { it.initial }))
        return set.filter { it.length > 1 && it.length >= heldSegments.size }
            .map { KeyItem(Suggestion(it), it, "") }
    }

    /** Suggestions once a full syllable is chosen after the held segments. */
    fun hanziPageSuggestions(): List<KeyItem> {
        val syllable = composer.syllable ?: return emptyList()
        val spelling = syllable.spelling
        if (heldSegments.any { it.finalPart.isEmpty() }) {
            val dict = composer.dictionary
            val list: List<KeyItem>
            if (dict == null) {
                list = emptyList()
            } else {
                // For example, with two open segments perSlot is ceil(800^0.5) = 29, so 29 × 29 =
                // 841 combinations; with five open it is ceil(3.81) = 4, and the max keeps at
                // least four finals per slot even when that pushes the product past 800.
                val open = heldSegments.count { it.finalPart.isEmpty() }
                // Keep the number of combinations around 800.
                val perSlot = max(4, ceil(800.0.pow(1.0 / open)).toInt())
                // Filled segments keep their own pinyin, open ones try the first perSlot spellings
                // from finalsForInitial, and the chosen syllable is a fixed last slot, so every
                // word kept is one character longer than the held list.
                val options = heldSegments.map {
                    if (it.finalPart.isNotEmpty()) listOf(it.pinyin) else finalsForInitial(it.initial).take(perSlot)
                } + listOf(listOf(spelling))
                val best = HashMap<String, Float>()
                collectPhrases(options, dict, best, 0, ArrayList())
                // Keeps the 24 words with the highest best dictionary score.
                list = best.entries.sortedWith(compareByDescending { it.value }).take(24)
                    .map { KeyItem(Suggestion(it.key), it.key, "") }
            }
            // Only phraseItems is filled on this path, so refresh shows no rare, fuzzy or shorter
            // entries for open segments.
            phraseItems = list
            shorterItems = emptyList()
            rareItems = emptyList()
            fuzzyItems = emptyList()
            return list
        }
        // Every segment has a final here, so the ranker sees held pinyin plus the chosen spelling
        // as plain syllables.
        val syllables = ArrayList(heldSegments.map { it.pinyin } + spelling)
        val engine = currentRanker() ?: return emptyList()
        val split = engine.phrases(syllables)
        fuzzyItems = fuzzyItemsFor(syllables)
        // Exact and extra phrases together make up the main list; rare phrases follow them in the
        // returned list, and shorter ones are kept only for refresh.
        phraseItems = toSuggestionItems(split.exact + split.extra)
        shorterItems = toSuggestionItems(split.shorter)
        val rare = toSuggestionItems(split.rare)
        rareItems = rare
        return phraseItems + rare
    }

    fun contextItems(): ArrayList<KeyItem> {
        // Context words come first, and any quick reply equal to a context word is dropped so it
        // is not shown twice.
        val seen = contextWords.toSet()
        val words = contextWords.map { KeyItem(Suggestion(it), it, "") }
        val quick = quickReplyItems().filter { !seen.contains(it.label) }
        return ArrayList(words + quick)
    }

    fun hanziItemsForInitial(initial: String): List<KeyItem> {
        // Returns nothing without a dictionary; otherwise the helper ranks characters for the
        // initial against the current context words.
        val dict = composer.dictionary ?: return emptyList()
        return InputHelpers.hanziForInitial(initial, table, dict, contextWords)
            .map { KeyItem(HanziPart(it), it, "") }
    }

    fun initialContextWords(): List<String> {
        // Falls back to the unchanged contextWords when no initial is pending or no dictionary is
        // loaded.
        val initial = composer.initial ?: return contextWords
        val dict = composer.dictionary ?: return contextWords
        return InputHelpers.hanziForInitial(initial, table, dict, contextWords)
    }

    fun kanaReading(): String {
        // Held readings and the current spelling are joined with no separator, because kana
        // readings are looked up as one continuous string.
        val builder = StringBuilder()
        for (segment in heldSegments) builder.append(segment.pinyin)
        val syllable = composer.syllable
        if (syllable != null) builder.append(syllable.spelling)
        return builder.toString()
    }

    fun kanaCandidates(): List<String> {
        // Builds a deduplicated, ordered list: up to 32 exact words for the reading, then up to 16
        // words from longer readings ranked by summed score, then the reading itself.
        val reading = kanaReading()
        if (reading.isEmpty()) return emptyList()
        val result = LinkedHashSet<String>()
        val index = kanaIndex
        val exact = if (index != null) (index.wordsByReading[reading] ?: emptyList()).take(32) else null
        result.addAll(exact ?: emptyList())
        var prefixed: List<String>? = null
        if (index != null) {
            val readings = index.readings
            var i = readings.binarySearch(reading)
            // binarySearch returns -(insertion point) - 1 on a miss, so this yields the first
            // reading not below the typed one; since readings are sorted, all readings that start
            // with it follow contiguously.
            if (i < 0) i = -i - 1
            val scores = LinkedHashMap<String, Double>()
            while (i < readings.size && readings[i].startsWith(reading)) {
                for (word in index.wordsByReading[readings[i]] ?: emptyList()) {
                    // A word listed under several matching readings adds up its scores, so it
                    // rises above words that appear under only one.
                    val score = index.scores[readings[i] + "\u0001" + word] ?: 0.0
                    scores.merge(word, score) { a, b -> a + b }
                }
                i++
            }
            prefixed = scores.entries.sortedWith(compareByDescending { it.value }).map { it.key }.take(16)
        }
        result.addAll(prefixed ?: emptyList())
        // The raw reading is always offered last, so the typed kana can be committed even with no
        // dictionary hit.
        result.add(reading)
        return result.toList()
    }

    fun japaneseStarterItems(): ArrayList<KeyItem> =
        japaneseStarters.mapTo(ArrayList()) { KeyItem(Suggestion(it), it, "") }

    /** Kana words for every final of the current initial, interleaved by rank. */
    fun kanaFinalCandidates(): List<String> {
        val prefix = heldSegments.joinToString("") { it.pinyin }
        val initial = composer.initial
        // Finals are sorted alphabetically so the interleaving below has a stable order.
        val finals = if (initial != null) {
            composer.table.syllablesFor(initial).sortedWith(compareBy { it.finalPart })
        } else {
            emptyList()
        }
        val groups = finals.map { syllable ->
            val reading = prefix + syllable.spelling
            // Each group holds up to six dictionary words for held readings plus this final,
            // followed by the bare reading.
            val words = kanaIndex?.let { (it.wordsByReading[reading] ?: emptyList()).take(6) } ?: emptyList()
            (words + reading).distinct()
        }
        val result = LinkedHashSet<String>()
        // Round-robin over the groups by rank: groups [A1, A2, r1] and [B1, r2] yield A1, B1, A2,
        // r2, r1, capped at 32.
        val rounds = groups.maxOfOrNull { it.size } ?: 0
        for (i in 0 until rounds) {
            for (group in groups) {
                val word = group.getOrNull(i)
                if (word != null) result.add(word)
            }
        }
        return result.take(32)
    }

    fun describeState(): String {
        // Compact state text for the debug log written after every key; it must not throw, hence
        // the guard for an unassigned composer.
        if (!::composer.isInitialized) return "(no composer)"
        val view = keyboardView
        val page = composer.page()
        val syllable = composer.syllable
        val current = if (syllable != null) syllable.spelling.replace('v', '\u00fc') else composer.initial ?: ""
        val held = heldSegments.joinToString(",") { it.pinyin }
        val hub = view?.hubText
        val shown = view?.suggestions?.take(6)?.joinToString(",") { it.label } ?: ""
        return "page=" + page + " pre='" + current + "' held=[" + held + "] hub='" + hub + "' sug=[" + shown + "]"
    }

    /**
     * Switches panel, language and chain mode, saving the previous state for undoPanel. Nothing is
     * pushed when all three already match the target. Before switching, the composition is
     * settled: leaving for the token panel commits raw pinyin if any is pending; staying on the
     * pinyin panel without a full syllable keeps the held initials; every other case goes through
     * commitComposition.
     */
    @Suppress("UNCHECKED_CAST")
    fun showPanel(panel: PanelType, chained: Boolean) {
        val view = keyboardView ?: return
        // The pinyin panel takes the language from the keyboard's Japanese flag; every other panel
        // keeps the view's current language.
        val language = if (panel == PanelType.PINYIN) (if (isJapanese) "ja" else "zh") else view.lang
        val currentPanel = view.panel
        val currentChained = chainPinyin
        val currentLang = view.lang
        val state = PanelState(currentPanel, currentChained, currentLang, view.fanPage)
        if (currentPanel == panel && currentChained == chained && currentLang == language) return
        (history.items as ArrayList<PanelState>).add(state)
        if ((panel != PanelType.TOKEN || !commitRawPinyin())
            && (panel != PanelType.PINYIN || view.panel != panel || composer.syllable != null)
        ) {
            commitComposition()
        }
        val target = keyboardView
        if (target != null) {
            // The chain callback fires only on a real change and receives the value after
            // applyChainPinyin has run.
            if (chainPinyin != chained) {
                applyChainPinyin(chained)
                onChainChanged?.invoke(chainPinyin)
            }
            if (target.lang != language) target.switchLang(language)
            target.panel = panel
            refresh()
            // The fan page is reset only after refresh has rebuilt the keys for the new panel.
            target.fanPage = 0
            target.invalidate()
        }
    }

    fun updateContextAfterCommit(text: String) {
        // Reads up to six characters before the cursor and appends the committed text unless the
        // editor already ends with it, then keeps the last three. For example, with "ab" before
        // the cursor and "c" committed but not yet visible, the context becomes "abc".
        val before = (host as FanYunIME).currentInputConnection?.getTextBeforeCursor(6, 0)?.toString() ?: ""
        updateContext((if (!before.endsWith(text)) before + text else before).takeLast(3))
    }

    /** Looks up follow-up words for the last characters before the cursor. */
    fun updateContext(text: String) {
        val view = keyboardView
        // Context words exist only for Chinese; every other language clears both contextKey and
        // contextWords.
        if (view != null && view.langZh) {
            val dict = composer.dictionary
            var length = min(text.length, 3)
            var followers: List<String> = emptyList()
            var key: String
            // Tries the longest suffix first: for a three-character text it asks for followers of
            // all three, then the last two, then the last one, stopping at the first key whose
            // followers are single characters or dictionary words.
            while (true) {
                if (length <= 0) {
                    key = ""
                    break
                }
                key = text.takeLast(length)
                val found = (dict?.followers(key) ?: emptyList())
                    .filter { it.length == 1 || (dict != null && dict.isWord(it)) }
                followers = found
                if (found.isNotEmpty()) break
                length--
            }
            contextKey = if (key.isNotEmpty()) key else null
            var words: List<String> = emptyList()
            if (key.isNotEmpty()) {
                val counts = composer.learner.contexts["p:$key"]
                words = if (counts == null) {
                    followers
                } else {
                    // Followers are ordered by the learner's "p:" count for this key, highest
                    // first, and ties keep the dictionary order through the index tiebreak.
                    followers.withIndex()
                        .sortedWith(compareByDescending<IndexedValue<String>> { counts[it.value] ?: 0 }.thenBy { it.index })
                        .map { it.value }
                }
            }
            contextWords = words
            return
        }
        contextKey = null
        contextWords = emptyList()
    }

    /** How many leading syllables [word] covers, or null if it does not fit a prefix. */
    fun matchedPrefixLength(syllables: ArrayList<String>, word: String): Int? {
        val length = word.length
        // Only a word strictly shorter than the syllable list can match, so for [ni, hao, ma] a
        // three-character word returns null and the caller treats it as covering the whole
        // composition.
        if (length > 0 && length < syllables.size) {
            val prefix = syllables.take(length)
            val key = prefix.joinToString(" ")
            val dict = composer.dictionary
            if (dict != null) {
                // A dictionary entry for the same syllables confirms the split at once.
                for (candidate in dict.lookup(key)) {
                    if (candidate == word) return length
                }
            }
            val engine = currentRanker() ?: return null
            // Otherwise the ranker must either pick the word as its best phrase for the prefix or
            // list it among its top four predictions.
            if (engine.bestPhrase(prefix) != word) {
                val predicted = engine.predict(prefix, 4, 1).map { it.first }
                if (!predicted.contains(word)) return null
            }
            return length
        }
        return null
    }

    /**
     * Pops the last saved panel state and restores it. The composition is settled first, raw
     * pinyin for the token panel and commitComposition otherwise, and the fan page is restored
     * after refresh, in the same order showPanel uses.
     */
    @Suppress("UNCHECKED_CAST")
    fun undoPanel() {
        val stack = history.items as ArrayList<PanelState>
        val state = if (stack.isEmpty()) null else stack.removeAt(stack.lastIndex)
        if (state == null) return
        if (state.panel != PanelType.TOKEN || !commitRawPinyin()) commitComposition()
        val view = keyboardView
        if (view != null) {
            if (chainPinyin != state.chained) {
                applyChainPinyin(state.chained)
                onChainChanged?.invoke(chainPinyin)
            }
            if (view.lang != state.lang) view.switchLang(state.lang)
            view.panel = state.panel
            refresh()
            view.fanPage = state.fanPage
            view.invalidate()
        }
    }

    /** Recomputes [candidates] for the letters in [inputBuffer] on the board schemes. */
    fun refreshBoardCandidates() {
        val view = keyboardView ?: return
        val typed = inputBuffer.toString()
        // An empty buffer clears all board state, so refreshBoard then falls back to the starter
        // or context suggestions.
        if (typed.isEmpty()) {
            candidates = emptyList()
            rankedCandidates = emptyList()
            syllableGroups = null
            return
        }
        val found: List<WordMatch>
        when (view.inputScheme) {
            InputScheme.ABC, InputScheme.T9 -> {
                // ABC and T9 share one pipeline: split the letters into key sequences by beam
                // search, expand each key into syllables, then ask CandidateBuilder for words.
                val lower = typed.lowercase(Locale.ROOT)
                val freqs = table.syllableFrequencies.value
                val t9 = view.inputScheme == InputScheme.T9
                // T9 keeps a wider beam of 12 because one digit key stands for several letters;
                // ABC keeps 3.
                val beam = if (view.inputScheme == InputScheme.T9) 12 else 3
                // In T9 a group key is the digit string of a syllable, so several syllables share
                // a key; in ABC the key is the syllable itself.
                val keyOf: (String) -> String = if (t9) T9_DIGITS else { syllable -> syllable }
                val groups = HashMap<String, ArrayList<Pair<String, Double>>>()
                for ((syllable, freq) in freqs) {
                    groups.getOrPut(keyOf(syllable)) { ArrayList() }.add(syllable to freq)
                }
                val parts = lower.split('\'')
                // Add-one smoothing: each syllable scores ln((freq + 1) / (sum of frequencies +
                // number of syllables)).
                val total = freqs.values.sum() + freqs.size
                var splits: List<List<String>> = listOf(emptyList())
                // Apostrophes split the input into parts that are segmented on their own and then
                // chained onto the splits so far.
                for (part in parts) {
                    if (part.isEmpty()) continue
                    // Beam search over key sequences that spell out this part.
                    val layers = Array(part.length + 1) { ArrayList<Pair<List<String>, Double>>() }
                    // layers[k] holds partial key paths that cover the first k letters, with the
                    // sum of their log scores.
                    layers[0].add(emptyList<String>() to 0.0)
                    for (pos in 0 until part.length) {
                        if (layers[pos].isEmpty()) continue
                        for ((key, options) in groups) {
                            if (part.startsWith(key, pos)) {
                                // A key is scored by its most frequent syllable, so a T9 key is as
                                // likely as its best reading.
                                val best = options.maxOf { it.second }
                                val logP = ln((best + 1.0) / total)
                                for ((path, score) in layers[pos]) {
                                    // The path jumps straight to the layer at pos plus the key
                                    // length, so layers far ahead collect entries before they are
                                    // reached.
                                    layers[key.length + pos].add((path + key) to (score + logP))
                                }
                            }
                        }
                        // All paths into layer pos+1 arrive from positions at or before pos, so
                        // sorting and trimming it to beam × 4 here is final before it is expanded.
                        val next = layers[pos + 1]
                        if (next.size > 1) next.sortWith(compareByDescending { it.second })
                        if (layers[pos + 1].size > beam * 4) {
                            val layer = layers[pos + 1]
                            layer.subList(beam * 4, layer.size).clear()
                        }
                    }
                    // Only the top beam paths that cover the whole part survive.
                    var best = layers[part.length].sortedWith(compareByDescending { it.second }).take(beam)
                    if (best.isEmpty()) {
                        // If no path covers the whole part, the farthest reached layer is used and
                        // the uncovered letters are left for the ABC and T9 extras; if nothing was
                        // reached, the part is skipped and splits stay as they were.
                        val reach = (part.length - 1 downTo 1).firstOrNull { layers[it].isNotEmpty() } ?: 0
                        if (reach == 0) continue
                        best = layers[reach].sortedWith(compareByDescending { it.second }).take(beam)
                    }
                    // Each key path is expanded into syllable paths, pruned to beam × 4 after
                    // every key; in ABC each key has exactly one syllable, so this only rescores
                    // it.
                    val expanded = ArrayList<Pair<List<String>, Double>>()
                    for ((keys, _) in best) {
                        var partial: List<Pair<List<String>, Double>> = listOf(emptyList<String>() to 0.0)
                        for (key in keys) {
                            val options = groups[key]!!.sortedWith(compareByDescending { it.second })
                            val combined = ArrayList<Pair<List<String>, Double>>(partial.size * options.size)
                            for ((path, score) in partial) {
                                for ((syllable, weight) in options) {
                                    combined.add((path + syllable) to (ln((weight + 1.0) / total) + score))
                                }
                            }
                            partial = combined.sortedWith(compareByDescending { it.second }).take(beam * 4)
                        }
                        expanded.addAll(partial)
                    }
                    // T9 keeps 48 splits because it has many more readings; ABC keeps 3.
                    val keep = if (t9) beam * 4 else beam
                    val seen = HashSet<List<String>>()
                    // Syllable paths reached through different key paths are merged, keeping the
                    // higher score.
                    val distinct = expanded.sortedWith(compareByDescending { it.second }).filter { seen.add(it.first) }
                    if (distinct.isEmpty()) {
                        // This branch gives each prefix the first-listed syllable of every key in
                        // the best key path.
                        val fallback = ArrayList<List<String>>()
                        for (prefix in splits) {
                            val syllables = best.first().first.map { key -> groups[key]!!.first().first }
                            fallback.add(prefix + syllables)
                        }
                        splits = fallback
                    } else {
                        // Each earlier split is extended by each distinct syllable path, then the
                        // product is capped to keep the list small across several apostrophe
                        // parts.
                        val next = ArrayList<List<String>>()
                        for (prefix in splits) {
                            next.addAll(distinct.take(keep).map { prefix + it.first })
                        }
                        splits = next.take(keep)
                    }
                }
                rankedCandidates = splits
                syllableGroups = null
                // The boost ranks words the user has picked before ("qp" counts) higher.
                var result = CandidateBuilder.build(
                    currentRanker(), view.inputScheme, lower, rankedCandidates,
                    boost = { word: String -> composer.learner.count("qp", word) },
                )
                when (view.inputScheme) {
                    InputScheme.ABC -> {
                        var extra: List<WordMatch> = emptyList()
                        val dict = composer.dictionary
                        if (dict != null) {
                            val first = rankedCandidates.firstOrNull() ?: emptyList()
                            // Counts letters of the best split against the buffer while skipping
                            // apostrophes, so the index stops just after the covered letters. For
                            // "ni'haom" with split [ni, hao] the index lands after "hao" and the
                            // rest is "m".
                            val consumed = first.sumOf { it.length }
                            var i = 0
                            var letters = 0
                            while (i < lower.length && letters < consumed) {
                                if (lower[i] != '\'') letters++
                                i++
                            }
                            val rest = lower.substring(i).replace("'", "")
                            if (rest.isNotEmpty()) {
                                // Read the unsplit rest as a run of initials.
                                val initials = ArrayList<String>()
                                var p = 0
                                // Greedy read: zh, ch and sh take two letters, anything else one;
                                // reading stops at the first chunk the table has no syllables for.
                                while (p < rest.length) {
                                    val end = p + 2
                                    var chunk = rest.substring(p, min(end, rest.length))
                                    if (chunk.length == 2 && (chunk == "zh" || chunk == "ch" || chunk == "sh")) {
                                        p = end
                                    } else {
                                        chunk = rest.substring(p, p + 1)
                                        p += 1
                                    }
                                    if (table.syllablesFor(chunk).isEmpty()) break
                                    initials.add(chunk)
                                }
                                val firstInitials = ArrayList<String>()
                                for (syllable in first) {
                                    // Initials of the fully split syllables; syllables with no
                                    // entry in initialOf are skipped.
                                    val initial = table.initialOf[syllable]
                                    if (initial != null) firstInitials.add(initial)
                                }
                                val words = LinkedHashSet<String>()
                                // A lone initial with no split before it also offers single
                                // characters for that initial.
                                if (firstInitials.isEmpty() && initials.size == 1) {
                                    words.addAll(InputHelpers.hanziForInitial(initials[0], table, dict, contextWords))
                                }
                                if (initials.isNotEmpty()) {
                                    // For [ni, hao] plus m this looks up "n h m" by initials and
                                    // completes "ni hao m", up to 12 words.
                                    words.addAll(dict.lookupByInitials((firstInitials + initials).joinToString(" ")))
                                    words.addAll(dict.complete((first + initials.last()).joinToString(" "), 12, true))
                                } else if (firstInitials.isNotEmpty()) {
                                    words.addAll(dict.lookupByInitials(firstInitials.joinToString(" ")))
                                }
                                // Extras consume the whole buffer, so committing one clears all
                                // typed letters.
                                extra = words.map { WordMatch(it, lower.length) }
                            }
                        }
                        val seen = HashSet<String>()
                        // CandidateBuilder results keep their place ahead of the extras, and a
                        // word found by both appears once.
                        result = (result + extra).filter { seen.add(it.word) }
                        // A word the extras also hold consumes the trailing initials too.
                        result = result.map { match -> extra.firstOrNull { it.word == match.word } ?: match }
                    }
                    InputScheme.T9 -> {
                        // T9 extras read the uncovered digits as spellings and place dictionary
                        // words for them ahead of the CandidateBuilder results.
                        val dict = composer.dictionary
                        val store = table
                        val first = rankedCandidates.firstOrNull() ?: emptyList()
                        var extra: List<WordMatch> = emptyList()
                        if (dict != null) {
                            val consumed = first.sumOf { it.length }
                            var i = 0
                            var letters = 0
                            while (i < lower.length && letters < consumed) {
                                if (lower[i] != '\'') letters++
                                i++
                            }
                            val rest = lower.substring(i).replace("'", "")
                            if (rest.isNotEmpty()) {
                                val spellings = CandidateBuilder.t9Spellings(store, rest)
                                if (spellings.isNotEmpty()) {
                                    val prefix = first.joinToString(" ")
                                    val words = LinkedHashSet<String>()
                                    // Up to three exact words per spelling, then up to four
                                    // completions of the best split followed by the spelling.
                                    for (spelling in spellings) words.addAll(dict.lookup(spelling).take(3))
                                    for (spelling in spellings) {
                                        val key = if (prefix.isNotEmpty()) "$prefix $spelling" else spelling
                                        words.addAll(dict.complete(key, 4, true))
                                    }
                                    extra = words.map { WordMatch(it, lower.length) }
                                }
                            }
                        }
                        val seen = HashSet<String>()
                        result = (extra + result).filter { seen.add(it.word) }
                    }
                    else -> {}
                }
                found = result
            }
            InputScheme.EN -> {
                // English words by lowercase prefix; the original-case text goes to the builder.
                val words = englishLexicon?.wordsWithPrefix(typed.lowercase(Locale.ROOT)) ?: emptyList()
                found = CandidateBuilder.build(null, InputScheme.EN, typed, emptyList(), words)
            }
            InputScheme.WUBI -> {
                val codeTable = wubiTable
                var matches: List<WordMatch> = emptyList()
                if (codeTable != null && typed.isNotEmpty()) {
                    val byWord = LinkedHashMap<String, WordMatch>()
                    val codes = codeTable.codes
                    // Lower-bound binary search: lo ends at the first code not less than the typed
                    // code.
                    var lo = 0
                    var hi = codes.size
                    while (lo < hi) {
                        val mid = (lo + hi) ushr 1
                        if (codes[mid] < typed) lo = mid + 1 else hi = mid
                    }
                    var i = lo
                    // Exact code matches come first and consume exactly the typed length.
                    while (i < codes.size && codes[i] == typed) {
                        for (word in codeTable.words[i]) byWord.putIfAbsent(word, WordMatch(word, typed.length))
                        i++
                    }
                    var j = lo
                    // Then codes that extend the typed one, until 40 words are collected;
                    // putIfAbsent keeps the exact-match entry for a word that appears under both.
                    while (j < codes.size && byWord.size < 40) {
                        if (codes[j].startsWith(typed)) {
                            for (word in codeTable.words[j]) {
                                if (byWord.size >= 40) break
                                // A prefix match records its full code length, which can exceed
                                // the buffer; commitWordCandidate then deletes the whole buffer.
                                byWord.putIfAbsent(word, WordMatch(word, codes[j].length))
                            }
                        }
                        j++
                    }
                    matches = byWord.values.toList()
                }
                // Wubi sets candidates itself and returns before the shared assignment below.
                candidates = matches
                return
            }
            else -> return
        }
        candidates = found
    }

    /** Recomputes [pendingSuggestions] and the phrase lists for the held segments. */
    fun updateHeldSuggestions() {
        var list: List<KeyItem>? = null
        if (heldSegments.isNotEmpty()) {
            // On the hanzi page the chosen syllable joins the held ones; on other pages
            // suggestions are built from the pending initial.
            list = if (composer.page() == ComposerPage.HANZI) {
                hanziPageSuggestions()
            } else {
                run initialPage@{
                    val initial = composer.initial ?: return@initialPage null
                    // With open segments held, phrases come from initials: up to 12 from the
                    // initials lookup, then two-character pairs from the last segment's candidate
                    // characters and dictionary continuations whose first character can start with
                    // the pending initial.
                    if (heldSegments.any { it.finalPart.isEmpty() }) {
                        val dict = composer.dictionary
                        val result: List<KeyItem>
                        if (dict != null && heldSegments.isNotEmpty()) {
                            val set = LinkedHashSet<String>()
                            if (heldSegments.all { it.finalPart.isNotEmpty() }) {
                                set.addAll(dict.complete(heldPinyin() + " " + initial, 12, true))
                            }
                            // For held initials b and h plus pending m the key is "b h m".
                            val byInitials = dict.lookupByInitials(heldSegments.joinToString(" ") { it.initial } + " " + initial)
                            for (word in byInitials) {
                                set.add(word)
                                if (set.size >= 12) break
                            }
                            val lastChars = heldSegments.last().candidates.mapNotNull { it.label.lastOrNull() }
                            for (ch in lastChars.take(12)) {
                                for (tail in dict.continuations(ch)) {
                                    if (tail.isEmpty() || !dict.initialsOf(tail[0]).contains(initial)) continue
                                    set.add("$ch$tail")
                                    if (set.size >= 12) break
                                }
                                if (set.size >= 12) break
                            }
                            result = set.map { KeyItem(Suggestion(it), it, "") }
                        } else {
                            result = emptyList()
                        }
                        phraseItems = result
                        shorterItems = emptyList()
                        rareItems = emptyList()
                        fuzzyItems = emptyList()
                        return@initialPage result
                    }
                    // Every held segment has a final here, so their pinyin drives prediction.
                    val syllables = heldSegments.map { it.pinyin }
                    val engine = currentRanker() ?: return@initialPage emptyList<KeyItem>()
                    val finals = finalsForInitial(initial)
                        .sortedWith(compareByDescending<String> { table.syllableFrequencies.value[it] ?: 0.0 })
                    val predicted: List<String>
                    if (syllables.isNotEmpty()) {
                        // Predictions must cover every held syllable plus at least one more
                        // character; each final of the initial, in frequency order, adds up to
                        // four predictions, and the eight best distinct words are kept.
                        val minLength = syllables.size + 1
                        val scored = ArrayList<Pair<String, Float>>()
                        for (spelling in finals) {
                            for ((word, score) in engine.predict(syllables + spelling, 3, 4)) {
                                if (word.length >= minLength) scored.add(word to score)
                            }
                        }
                        if (scored.size > 1) scored.sortWith(compareByDescending { it.second })
                        val picked = LinkedHashSet<String>()
                        for ((word, _) in scored) {
                            picked.add(word)
                            if (picked.size >= 8) break
                        }
                        predicted = picked.toList()
                    } else {
                        predicted = emptyList()
                    }
                    val ordered = predicted.toMutableList()
                    if (initial == "zh" || initial == "ch" || initial == "sh") {
                        // A retroflex may also be typed as its plain initial plus "h".
                        val key = heldSegments.joinToString(" ") { it.initial } + " " + initial.take(1) + " h"
                        // For held initial d and pending sh the key is "d s h"; only the first
                        // such word is moved to the front.
                        val words = (composer.dictionary?.lookupByInitials(key) ?: emptyArray()).take(1).reversed()
                        for (word in words) {
                            if (!ordered.contains(word)) ordered.add(0, word)
                        }
                    }
                    val split = engine.phrases(syllables)
                    // Predictions lead, followed by exact and extra phrases they do not already
                    // contain.
                    val head = ordered + split.exact.filter { !ordered.contains(it) }
                    val extra = split.extra.filter { !ordered.contains(it) }
                    val shorter = split.shorter
                    val rare = split.rare
                    val fuzzyEngine = currentRanker()
                    val fuzzy: List<KeyItem>
                    if (fuzzyEngine == null) {
                        fuzzy = emptyList()
                    } else {
                        // Fuzzy matches over the four most frequent finals, keeping the best score
                        // per word and then the top eight.
                        val best = LinkedHashMap<String, FuzzyMatch>()
                        for (spelling in finals.take(4)) {
                            for (match in fuzzyEngine.fuzzyMatches(syllables + spelling, 4)) {
                                val previous = best[match.word]
                                if (previous != null && match.score <= previous.score) continue
                                best[match.word] = match
                            }
                        }
                        fuzzy = best.values.sortedWith(compareByDescending { it.score }).take(8).map { fuzzyItem(it) }
                    }
                    fuzzyItems = fuzzy
                    phraseItems = toSuggestionItems(head + extra)
                    shorterItems = toSuggestionItems(shorter)
                    val rareList = toSuggestionItems(rare)
                    rareItems = rareList
                    phraseItems + rareList
                }
            }
        }
        // An empty result counts as no suggestions: pendingSuggestions becomes null and all four
        // phrase lists are cleared.
        if (list == null || list.isEmpty()) list = null
        pendingSuggestions = list
        if (list == null) {
            phraseItems = emptyList()
            shorterItems = emptyList()
            rareItems = emptyList()
            fuzzyItems = emptyList()
        }
    }

    /** Repaints the keyboard view for the current panel and composition. */
    fun refresh() {
        val view = keyboardView ?: return
        // Board schemes are drawn by refreshBoard and skip everything below.
        if (isBoardMode()) {
            refreshBoard(view)
            return
        }
        val ime = host as FanYunIME
        val connection = ime.currentInputConnection
        val info = ime.currentInputEditorInfo
        val action = InputHelpers.editorAction(
            info?.imeOptions ?: 0, info?.actionId ?: 0, !info?.actionLabel.isNullOrEmpty(),
        )
        // enterSends holds only when the editor action is IME_ACTION_SEND, the same value sendEnter hands to
        // performEditorAction.
        view.enterSends = action == EditorInfo.IME_ACTION_SEND
        val shift = shiftState
        // Automatic capitals on the token panel: when no word is in progress, shift becomes
        // one-shot at the start of the text or after '.', '!', '?' or a newline, unless the user
        // set shift by hand. For "Hi. " the trimmed text ends in '.', so the mode becomes 1.
        if (view.panel == PanelType.TOKEN) {
            val before = connection?.getTextBeforeCursor(8, 0)?.toString() ?: ""
            val trimmed = before.trimEnd()
            var i = trimmed.lastIndex
            while (i > -1 && (Character.isLetter(trimmed[i]) || trimmed[i] == '\'')) i--
            val word = trimmed.substring(i + 1)
            if (word.isEmpty()) {
                val caps = if (trimmed.isEmpty() || ".!?\n".contains(trimmed.last())) 1 else 0
                if (!shift.manual) shift.mode = caps
            }
        }
        val held = heldSegments.joinToString("") { it.pinyin.replace('v', '\u00fc') }
        val syllable = composer.syllable
        val current = if (syllable != null) syllable.spelling.replace('v', '\u00fc') else composer.initial ?: ""
        toolbarText = held + current
        // Only looked up again when empty, since handleKey clears the words for most keys.
        if (contextWords.isEmpty()) {
            updateContext(connection?.getTextBeforeCursor(3, 0)?.toString() ?: "")
        }
        // Brings the composer in line with chainPinyin: a change unlocks finals, and finals stay
        // open only while an initial is pending outside chain mode.
        if (::composer.isInitialized && composer.chained != chainPinyin) {
            val target = composer
            val chained = chainPinyin
            if (target.chained != chained) target.finalsLocked = false
            target.chained = chained
            target.finalsOpen = target.initial != null && !chained
        }
        // Password fields show the preedit masked.
        val password = info != null && InputHelpers.isPasswordInput(info.inputType)
        view.preedit = InputHelpers.masked(toolbarText, password)
        view.preeditSyllable = InputHelpers.masked(toolbarText, password)
        updateEditorPreview()
        view.capsMode = if (view.panel == PanelType.TOKEN) shift.mode else 0
        view.chainPinyin = chainPinyin
        view.candidates = emptyList()
        view.finalGroups = null
        view.extRing = emptyList()
        view.innerRadial = view.panel == PanelType.PINYIN
        view.fanPaged = view.panel == PanelType.SYMBOLS || view.panel == PanelType.PUNCT || view.panel == PanelType.EMOJI
        // Hub choice: '.' on symbols, space on the token panel, back-to-initials on the finals
        // page, to-finals while an initial is pending, a plain space hub on other non-pinyin
        // panels, and otherwise the empty initial; the punctuation and emoji grids get the grid
        // hub instead.
        if (view.panel != PanelType.PUNCT && view.panel != PanelType.EMOJI) {
            if (view.panel == PanelType.SYMBOLS) {
                view.hubKey = TextItem(".")
                view.hubText = "."
            } else if (view.panel == PanelType.TOKEN) {
                view.hubKey = ActionKey.SPACE
                view.hubText = "space"
            } else if (view.panel == PanelType.PINYIN && composer.page() == ComposerPage.FINAL) {
                view.hubKey = ActionKey.TO_INITIALS
                view.hubText = if (isJapanese) "\u623b\u308b" else "\u58f0\u6bcd"
            } else if (view.panel == PanelType.PINYIN && composer.initial != null) {
                view.hubKey = ActionKey.TO_FINALS
                view.hubText = if (isJapanese) "\u6bcd\u97f3" else "\u97f5\u6bcd"
            } else if (view.panel != PanelType.PINYIN) {
                view.hubKey = ActionKey.SPACE
                view.hubText = ""
            } else {
                view.hubKey = InitialPart("")
                view.hubText = if (isJapanese) "\u3042\u884c" else "\u97f5\u6bcd"
            }
        } else {
            view.hubKey = GridHubKey
            view.hubText = ""
        }
        view.pageRings = null
        val items: List<KeyItem>
        if (view.panel == PanelType.SYMBOLS) {
            // Digits 1–9 then 0, laid out in rings of 4, 3 and 3.
            val digits = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0").map { KeyItem(TextItem(it), it, "") }
            view.gridKeys = digits
            view.pageRings = listOf(
                digits.subList(0, 4).toList(), digits.subList(4, 7).toList(), digits.subList(7, 10).toList(),
            )
            items = digits
        } else if (view.panel == PanelType.PUNCT) {
            items = ImeKeyboardView.PUNCTUATION.filter { !ImeKeyboardView.HIDDEN_PUNCTUATION.contains(it) }
                .map { KeyItem(TextItem(it), it, "") }
            view.gridKeys = items
        } else if (view.panel == PanelType.TOKEN) {
            val upper = shift.mode > 0
            // QWERTY order gives rings of 10, 9 and 7; alphabetical order gives rings of 7, 7, 6,
            // 3 and 3, each covering all 26 letters.
            val letters = if (view.enQwerty) "qwertyuiopasdfghjklzxcvbnm" else "abcdefghijklmnopqrstuvwxyz"
            items = letters.map { ch ->
                val text = if (upper) ch.toString().uppercase(Locale.ROOT) else ch.toString()
                KeyItem(TextItem(text), text, "")
            }
            view.gridKeys = items
            view.pageRings = if (view.enQwerty) {
                listOf(items.subList(0, 10).toList(), items.subList(10, 19).toList(), items.subList(19, 26).toList())
            } else {
                listOf(
                    items.subList(0, 7).toList(), items.subList(7, 14).toList(), items.subList(14, 20).toList(),
                    items.subList(20, 23).toList(), items.subList(23, 26).toList(),
                )
            }
        } else if (view.panel == PanelType.EMOJI) {
            items = ImeKeyboardView.EMOJIS.map { KeyItem(TextItem(it), it, "") }
            view.gridKeys = items
        } else if (composer.page() == ComposerPage.FINAL) {
            val initial = composer.initial
            val finals = if (initial != null) {
                composer.table.syllablesFor(initial).sortedWith(compareBy { it.finalPart })
            } else {
                emptyList()
            }
            // Japanese shows the syllable spelling on each final key, Chinese its display text.
            val all = finals.map { KeyItem(FinalPart(it.finalPart), if (isJapanese) it.spelling else it.displayText(), "") }
            // On the fan circle one final of the initial sits on the hub.
            val hubFinal: String? = if (!view.fanCircle) {
                null
            } else {
                when (composer.initial) {
                    "b", "m", "p" -> "u"
                    "c", "g", "h", "k", "ch", "sh", "zh", "r", "s", "t", "z" -> "uo"
                    "y" -> "ve"
                    else -> null
                }
                    ?.takeIf { f -> finals.any { it.finalPart == f } }
            }
            val visible = if (hubFinal == null) all else all.filter { (it.key as FinalPart).text != hubFinal }
            if (hubFinal != null) {
                view.hubKey = FinalPart(hubFinal)
                view.hubText = all.first { (it.key as FinalPart).text == hubFinal }.label
            }
            view.gridKeys = visible
            view.finalGroups = if (isJapanese) listOf(visible) else CandidateBuilder.groupFinals(visible)
            view.finalsOnePerRing = false
            view.finalsVowelOrder = "aeiouv"
            // Per-initial count tables handed to the view; Japanese always uses 6, 5, 4, Chinese
            // chooses by the pending initial with a default for others.
            view.finalsCounts = if (isJapanese) {
                intArrayOf(6, 5, 4)
            } else {
                when (composer.initial) {
                    null, "" -> intArrayOf(5, 4, 3)
                    "b", "c", "s", "z" -> intArrayOf(6, 5, 3, 2)
                    "d" -> intArrayOf(5, 4, 3, 2, 5, 5)
                    "f" -> intArrayOf(4, 3, 2, 2)
                    "g", "h", "k", "m", "ch", "sh" -> intArrayOf(7, 5, 4, 2)
                    "t", "zh" -> intArrayOf(7, 6, 4, 2)
                    "j", "q", "x", "r" -> intArrayOf(5, 4, 3, 2)
                    "l", "n" -> intArrayOf(5, 4, 3, 2, 5, 4, 3, 1)
                    "p" -> intArrayOf(6, 5, 4, 2)
                    "w" -> intArrayOf(4, 3, 2, 1)
                    "y" -> intArrayOf(5, 5, 3, 2)
                    else -> intArrayOf(5, 4, 3, 2, 1)
                }
            }
            items = visible
        } else {
            // Japanese initials follow this fixed row order, limited to those the composer offers,
            // and are labelled from kanaRow.
            val rows = listOf("k", "s", "t", "n", "h", "m", "y", "r", "w", "g", "z", "d", "b", "p")
            val initials: List<String> = if (isJapanese) {
                rows.filter { composer.initials.sorted().contains(it) }
            } else {
                composer.initials.sorted()
            }
            items = initials.map { initial ->
                val label = if (isJapanese) {
                    (kanaRow[initial] ?: "").ifEmpty { "\u3042\u884c" }
                } else {
                    (layout.items as Map<*, *>)[initial] as String? ?: initial
                }
                KeyItem(InitialPart(initial), label, "")
            }
            view.gridKeys = items
            val byInitial = LinkedHashMap<String, KeyItem>()
            for (item in items) byInitial[(item.key as InitialPart).initial] = item
            // Japanese splits the initials into groups of 6, 5 and the rest; Chinese uses four
            // fixed groups, and pickInitials skips any initial the table lacks.
            view.finalGroups = if (isJapanese) {
                listOf(items.take(6), items.drop(6).take(5), items.drop(11)).filter { it.isNotEmpty() }
            } else {
                listOf(
                    pickInitials(byInitial, "b", "c", "ch", "d", "f", "g", "h", "j"),
                    pickInitials(byInitial, "k", "l", "m", "n", "p", "q", "r"),
                    pickInitials(byInitial, "s", "sh", "t", "w", "x"),
                    pickInitials(byInitial, "y", "z", "zh"),
                )
            }
        }
        view.pageKeys = items
        val suggestions: List<KeyItem>
        if (view.panel == PanelType.TOKEN) {
            // Token panel: next-word tails keyed by the last letter of the current word under
            // "et:", completions of the word under "ew:", both ranked by the learner and merged by
            // the helper with the shift mode.
            val word = wordBeforeCursor(connection)
            val tails: List<String> = if (word.isNotEmpty()) {
                val options = englishLexicon?.tokensAfter(word.lowercase(Locale.ROOT)) ?: emptyList()
                val last = if (word.isEmpty()) null else word[word.length - 1]
                composer.activeLearner().rank(
                    "et:" + (if (last != null) Character.toLowerCase(last) else ' '), options,
                ) { it }
            } else {
                emptyList()
            }
            val lexicon = englishLexicon
            val completions: List<String>? = if (lexicon != null) {
                val words = lexicon.wordsWithPrefix(word.lowercase(Locale.ROOT))
                val last = word.lastOrNull()
                composer.activeLearner().rank(
                    "ew:" + (if (last != null) Character.toLowerCase(last) else ' '), words,
                ) { it }
            } else {
                null
            }
            suggestions = InputHelpers.englishSuggestions(word, tails, completions ?: emptyList(), shift.mode)
        } else if (composer.page() == ComposerPage.HANZI) {
            val current = composer.currentSyllable()
            // Hanzi page: Japanese lists kana words; with nothing held, the first eight characters
            // come before phrases and fuzzy matches and the rest after; with segments held, phrase
            // lists come first, then the first segment's characters, the other segments'
            // characters and the current characters.
            if (isJapanese) {
                suggestions = kanaCandidates().map { KeyItem(Suggestion(it), it) }
            } else if (heldSegments.isEmpty()) {
                val hanzi = composer.hanziCandidates().map { KeyItem(HanziPart(it), it) }
                val phrases = if (current == null) {
                    emptyList()
                } else {
                    (currentRanker()?.phrases(listOf(current.pinyin()))?.extra ?: emptyList())
                        .map { KeyItem(Suggestion(it), it) }
                }
                val fuzzy = if (current == null) emptyList() else fuzzyItemsFor(listOf(current.pinyin()))
                suggestions = mergeUnique(hanzi.take(8), phrases, fuzzy, hanzi.drop(8))
            } else {
                val first = heldSegments.first().options()
                val rest = ArrayList<KeyItem>()
                for (segment in heldSegments.drop(1)) rest.addAll(segment.options())
                val hanzi = composer.hanziCandidates().map { KeyItem(HanziPart(it), it) }
                suggestions = mergeUnique(phraseItems, rareItems, fuzzyItems, shorterItems, first, rest, hanzi)
            }
        } else if (isJapanese && (heldSegments.isNotEmpty() || composer.currentInitial() != null)) {
            suggestions = kanaFinalCandidates().map { KeyItem(Suggestion(it), it) }
        } else if (heldSegments.isNotEmpty()) {
            // With open segments held: pending suggestions, then prefix phrases, then every open
            // segment's characters, then at most six characters from filled segments.
            if (heldSegments.any { it.finalPart.isEmpty() }) {
                val open = ArrayList<KeyItem>()
                for (segment in heldSegments.filter { it.finalPart.isEmpty() }) open.addAll(segment.options())
                val done = ArrayList<KeyItem>()
                for (segment in heldSegments.filter { it.finalPart.isNotEmpty() }) done.addAll(segment.options())
                suggestions = (pendingSuggestions ?: emptyList()) + prefixPhraseItems() + open + done.take(6)
            } else {
                val first = heldSegments.first().options()
                val rest = ArrayList<KeyItem>()
                for (segment in heldSegments.drop(1)) rest.addAll(segment.options())
                suggestions = mergeUnique(phraseItems, rareItems, fuzzyItems, shorterItems, first, rest)
            }
        } else if (composer.currentInitial() != null) {
            suggestions = initialContextWords().map { KeyItem(Suggestion(it), it) }
        } else {
            clearHeld()
            suggestions = if (isJapanese) japaneseStarterItems() else contextItems()
        }
        view.suggestions = suggestions
        // A hint initial from InputHelpers is moved to the front of the row, and any existing copy
        // of it is removed.
        if (view.panel == PanelType.PINYIN && composer.currentSyllable() == null && !isJapanese) {
            val hint = InputHelpers.initialHint(composer.currentInitial())
            if (hint != null) {
                val hintKey = InitialPart(hint)
                view.suggestions = listOf(KeyItem(hintKey, hint)) + view.suggestions.filter { it.key != hintKey }
            }
        }
        // An empty pinyin row falls back to starters or quick replies, but only when nothing is
        // being composed.
        if (view.suggestions.isEmpty() && view.panel == PanelType.PINYIN) {
            if (isJapanese) {
                if (!isComposing()) view.suggestions = japaneseStarterItems()
            } else {
                if (!isComposing()) view.suggestions = quickReplyItems()
            }
        }
        if (view.suggestions.isEmpty() && view.panel == PanelType.TOKEN) {
            val word = wordBeforeCursor(connection)
            view.suggestions = InputHelpers.englishSuggestions(word, emptyList(), englishStarters, shift.mode)
        }
        view.invalidate()
    }

    /** Repaints the view for the letter board schemes (ABC, T9, EN, WUBI). */
    fun refreshBoard(view: ImeKeyboardView) {
        // Candidates are recomputed first because the preedit below reads rankedCandidates.
        refreshBoardCandidates()
        val ime = host as FanYunIME
        val connection = ime.currentInputConnection
        val info = ime.currentInputEditorInfo
        val action = InputHelpers.editorAction(
            info?.imeOptions ?: 0, info?.actionId ?: 0, !info?.actionLabel.isNullOrEmpty(),
        )
        view.enterSends = action == EditorInfo.IME_ACTION_SEND
        val password = info != null && InputHelpers.isPasswordInput(info.inputType)
        val buffer = inputBuffer
        var shown = buffer.toString()
        if (shown.isNotEmpty()) {
            val current = keyboardView
            if (current != null && (current.inputScheme == InputScheme.ABC || current.inputScheme == InputScheme.T9)) {
                // A non-null syllableGroups takes priority over the best ranked split.
                val groups = syllableGroups ?: rankedCandidates.firstOrNull()
                if (groups != null) {
                    if (groups.isEmpty()) {
                        // With no split yet, T9 shows the first spelling of the digits instead of
                        // the raw digits.
                        if (current.inputScheme == InputScheme.T9) {
                            val spelled = CandidateBuilder.t9Spellings(table, shown.replace("'", "")).firstOrNull()
                            if (spelled != null) shown = spelled
                        }
                    } else {
                        // Show the split syllables followed by the letters they do not cover yet.
                        val consumed = groups.sumOf { it.length }
                        // For ABC "nihaom" with groups [ni, hao] the covered letters end after
                        // "hao", giving "ni'hao" followed by "m"; T9 instead spells the uncovered
                        // digits and joins them with another apostrophe.
                        var i = 0
                        var letters = 0
                        while (i < shown.length && letters < consumed) {
                            if (shown[i] != '\'') letters++
                            i++
                        }
                        if (current.inputScheme == InputScheme.T9) {
                            val rest = shown.substring(i).replace("'", "")
                            shown = if (rest.isEmpty()) {
                                groups.joinToString("'")
                            } else {
                                val spelled = CandidateBuilder.t9Spellings(table, rest).firstOrNull()
                                groups.joinToString("'") + "'" + (spelled ?: rest)
                            }
                        } else {
                            val joined = groups.joinToString("'")
                            shown = joined + shown.substring(i)
                        }
                    }
                }
            }
        }
        view.preedit = InputHelpers.masked(shown, password)
        view.preeditSyllable = view.preedit
        updateEditorPreview()
        val shift = shiftState
        // Case only applies to ABC and EN; T9 and Wubi always draw lowercase.
        view.capsMode = if (view.inputScheme != InputScheme.ABC && view.inputScheme != InputScheme.EN) 0 else shift.mode
        view.candidates = emptyList()
        // The English board gets the same automatic capitals as the token panel, but only while
        // the buffer is empty.
        if (view.inputScheme == InputScheme.EN && buffer.isEmpty()) {
            val before = connection?.getTextBeforeCursor(8, 0)?.toString() ?: ""
            val trimmed = before.trimEnd()
            val caps = if (trimmed.isEmpty() || ".!?\n".contains(trimmed.last())) 1 else 0
            if (!shift.manual) shift.mode = caps
            view.capsMode = shift.mode
        }
        if (view.inputScheme == InputScheme.T9) {
            // Nine digit keys in rings of three, with no hub key.
            val keys = T9Layout.KEYS.map { (digit, letters) -> KeyItem(DigitKey(digit), letters, digit.toString()) }
            view.finalGroups = null
            view.pageRings = listOf(keys.subList(0, 3).toList(), keys.subList(3, 6).toList(), keys.subList(6, 9).toList())
            view.pageKeys = keys
            view.gridKeys = keys
            view.hubKey = null
            view.hubText = ""
        } else if (view.inputScheme == InputScheme.EN) {
            val upper = shift.mode > 0
            // All 26 letters in rings of 7, 7, 6, 3 and 3, with the apostrophe on the hub.
            val keys = ('a'..'z').map { ch ->
                val text = if (upper) ch.toString().uppercase(Locale.ROOT) else ch.toString()
                KeyItem(LetterKey(ch), text, "")
            }
            view.finalGroups = null
            view.pageRings = listOf(
                keys.subList(0, 7).toList(), keys.subList(7, 14).toList(), keys.subList(14, 20).toList(),
                keys.subList(20, 23).toList(), keys.subList(23, 26).toList(),
            )
            view.pageKeys = keys
            view.gridKeys = keys
            view.hubKey = TextItem("'")
            view.hubText = "'"
        } else {
            val upper = shift.mode > 0
            // Letters a to y fill rings of 7, 7, 6, 3 and 2, and z sits on the hub, so all 26
            // letters remain reachable.
            val keys = ('a'..'y').map { ch ->
                val text = if (upper) ch.toString().uppercase(Locale.ROOT) else ch.toString()
                KeyItem(LetterKey(ch), text, "")
            }
            view.finalGroups = null
            view.pageRings = listOf(
                keys.subList(0, 7).toList(), keys.subList(7, 14).toList(), keys.subList(14, 20).toList(),
                keys.subList(20, 23).toList(), keys.subList(23, 25).toList(),
            )
            view.pageKeys = keys
            view.gridKeys = keys
            view.hubKey = LetterKey('z')
            view.hubText = if (shift.mode > 0) "Z" else "z"
        }
        view.extRing = emptyList()
        view.innerRadial = false
        view.fanPaged = false
        view.suggestions = candidates.map { match ->
            val text = if (view.inputScheme == InputScheme.EN) {
                // English candidates follow the typed case unless shift is locked, which makes
                // them all uppercase.
                if (shift.mode == 2) match.word.uppercase(Locale.ROOT) else InputHelpers.matchCase(match.word, buffer)
            } else {
                match.word
            }
            KeyItem(Suggestion(text), text, "")
        }
        if (view.suggestions.isEmpty() && buffer.isEmpty()) {
            // With nothing typed, English shows starters; the other schemes look up context from
            // the last three characters before the cursor.
            view.suggestions = if (view.inputScheme == InputScheme.EN) {
                InputHelpers.englishSuggestions("", emptyList(), englishStarters, shift.mode)
            } else {
                updateContext(connection?.getTextBeforeCursor(3, 0)?.toString() ?: "")
                contextItems()
            }
        }
        view.invalidate()
    }

    /** Moves the last held segment back into the composer when it is idle. */
    fun restoreLastSegment() {
        // Only an idle composer takes the segment back; otherwise it would overwrite the syllable
        // being typed.
        if (composer.syllable == null && composer.initial == null) {
            val last = heldSegments.lastOrNull() ?: return
            heldSegments = heldSegments.dropLast(1)
            composer.setInitial(last.initial)
            if (last.finalPart.isNotEmpty()) composer.setFinal(last.finalPart)
        }
    }

    fun sendEnter() {
        // Sends the editor's action when there is one and the editor accepts it; otherwise a plain
        // Enter key event goes out, so fields without an action still get a newline or submit.
        val ime = host as FanYunIME
        val connection = ime.currentInputConnection ?: return
        val info = ime.currentInputEditorInfo
        val action = InputHelpers.editorAction(
            info?.imeOptions ?: 0, info?.actionId ?: 0, !info?.actionLabel.isNullOrEmpty(),
        )
        val handled = action != null && connection.performEditorAction(action)
        DebugLog.append("send: action=" + action + " handled=" + handled)
        if (!handled) ime.sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER)
    }

    /** The Chinese syllable table (syllables.txt): the user's dict.tsv is compiled with its initials. */
    val pinyin: Store by lazy { (host as FanYunIME).assets.open("syllables.txt").bufferedReader().useLines { PinyinDictionary(it) } }

    /** Language of the loaded syllable table, "ja" or "zh"; FanYunIME.onCreate loads the Japanese one. */
    var tableLang: String = "ja"

    /**
     * Loads the syllable table of the keyboard's language (ja_syllables.txt for Japanese,
     * syllables.txt for Chinese) when another one is loaded, keeping the composer's dictionary and
     * learner, and lays the keys out again.
     */
    fun reloadLayout() {
        // Nothing is reloaded when the table already matches; the view is still refreshed.
        val lang = if (isJapanese) "ja" else "zh"
        if (lang != tableLang) {
            val assets = (host as FanYunIME).assets
            val store = PinyinDictionary(assets.open(if (lang == "ja") "ja_syllables.txt" else "syllables.txt").bufferedReader().lineSequence())
            val next = PinyinComposer(store)
            // The new composer inherits the dictionary and history, so switching language keeps
            // the user's words.
            if (::composer.isInitialized) {
                next.dictionary = composer.dictionary
                next.history = composer.history
            }
            table = store
            composer = next
            tableLang = lang
            // Held segments belong to the old table, so they are dropped, and the chain mode is
            // reapplied to the new composer.
            clearHeld()
            applyChainPinyin(chainPinyin)
        }
        refresh()
    }

    fun applyChainPinyin(chained: Boolean) {
        // Sets the flag everywhere: here, in the composer (unlocking finals on change and opening
        // them only when an initial is pending outside chain mode) and in the view.
        chainPinyin = chained
        if (::composer.isInitialized) {
            val target = composer
            if (target.chained != chained) target.finalsLocked = false
            target.chained = chained
            target.finalsOpen = target.initial != null && !chained
        }
        keyboardView?.chainPinyin = chained
    }

    override fun onSelected(key: Key) {
        val view = keyboardView ?: return
        // The state is logged even when handling throws.
        try {
            handleKey(key, view)
        } finally {
            DebugLog.append(describeKey(key) + " -> " + describeState())
        }
    }

    /**
     * Dispatches one key; most branches end in refresh, while the settings, scheme, order,
     * IME-switch and size keys return early because they change nothing drawn by refresh or
     * repaint by other means.
     */
    private fun handleKey(key: Key, view: ImeKeyboardView) {
        val ime = host as FanYunIME
        val connection = ime.currentInputConnection ?: return
        val info = ime.currentInputEditorInfo
        // No learning in password fields or where the editor asks for none.
        composer.activeLearner().setEnabled(
            !(info != null && (InputHelpers.isPasswordInput(info.inputType)
                || (info.imeOptions and EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) != 0)),
        )
        // Navigation, settings and layout keys keep the context words so they remain visible; any
        // other key clears them.
        if (key != ActionKey.SWITCH_IME && key != GridHubKey && key != ActionKey.NAV_PREV && key != ActionKey.NAV_NEXT
            && key != ActionKey.SHRINK && key != ActionKey.ENLARGE && key != ActionKey.SETTINGS
            && key != ActionKey.LEFT_HANDED
        ) {
            contextWords = emptyList()
        }
        // On the board schemes a key the board claims is fully handled there.
        if (view.inputScheme != InputScheme.FAN && handleBoardKey(key, connection)) {
            refresh()
            return
        }
        when {
            key is InitialPart -> {
                // A new initial on the hanzi page holds the current syllable with its candidate
                // characters before the composer moves on.
                if (composer.page() == ComposerPage.HANZI) {
                    val syllable = composer.currentSyllable()
                    val hanzi = composer.hanziCandidates()
                    if (syllable != null) {
                        heldSegments = heldSegments + HeldSegment(
                            syllable.pinyin(), syllable.initial, syllable.finalPart,
                            hanzi.map { KeyItem(HanziPart(it), it) },
                        )
                    }
                } else if (chainPinyin && composer.page() == ComposerPage.INITIAL && composer.currentInitial() != null) {
                    // In chain mode a pending initial is held as an open segment instead of being
                    // replaced.
                    val initial = composer.currentInitial()!!
                    heldSegments = heldSegments + HeldSegment(initial, initial, "", hanziItemsForInitial(initial))
                }
                val wasFinal = composer.page() == ComposerPage.FINAL
                composer.setInitial(key.initial)
                // The empty initial, or any initial picked on the finals page in chain mode, opens
                // the finals right away with no syllable chosen.
                if (key.initial.isEmpty() || wasFinal && chainPinyin) {
                    if (composer.initial != null) {
                        composer.syllable = null
                        composer.finalsOpen = true
                        composer.finalsLocked = false
                    }
                }
                updateHeldSuggestions()
            }
            key is FinalPart -> {
                // A final is taken only while no syllable is complete; a full syllable with held
                // segments precomputes the phrase list for the hanzi page.
                if (composer.currentSyllable() == null) {
                    composer.setFinal(key.text)
                    if (composer.page() == ComposerPage.HANZI && heldSegments.isNotEmpty()) {
                        pendingSuggestions = hanziPageSuggestions()
                    }
                }
            }
            key is HanziPart -> {
                composer.activeLearner().record("qp", key.text)
                val index = heldSegments.indexOfFirst { segment -> segment.options().any { it.label == key.text } }
                if (index >= 0) {
                    // The hanzi belongs to a held segment: commit the segments up to it.
                    val count = index + 1
                    val segments = heldSegments.take(count)
                    val pinyin = segments.joinToString(" ") { it.pinyin }
                    // For held [ni, hao] and a character from hao's list the pinyin is "ni hao";
                    // the first dictionary word ending in that character wins, then a same-length
                    // initials match, and failing both the first candidates of the earlier
                    // segments plus the tapped character.
                    var word: String? = composer.dictionary?.lookup(pinyin)?.firstOrNull { it.endsWith(key.text) }
                    if (word == null) {
                        word = composer.dictionary
                            ?.lookupByInitials(segments.joinToString(" ") { it.initial })
                            ?.firstOrNull { it.length == segments.size && it.endsWith(key.text) }
                        if (word == null) {
                            word = segments.dropLast(1).joinToString("") { it.candidates.firstOrNull()?.label ?: "" } + key.text
                        }
                    }
                    composer.activeLearner().record("h:$pinyin", word)
                    // Only the segments up to the tapped one are committed; later ones stay held.
                    heldSegments = heldSegments.drop(count)
                    updateHeldSuggestions()
                    lastCommitTime = System.currentTimeMillis()
                    connection.commitText(word, 1)
                    toolbarText = ""
                } else {
                    if (heldSegments.isNotEmpty()) {
                        // Held segments are committed as a prefix: a pending phrase one character
                        // longer than the held list and ending in the tapped character supplies it
                        // without its last character, otherwise each segment's first candidate
                        // does.
                        val phrase = pendingSuggestions
                            ?.firstOrNull { it.label.length == heldSegments.size + 1 && it.label.endsWith(key.text) }
                            ?.label
                        val text = phrase?.dropLast(1)
                            ?: heldSegments.joinToString("") { it.candidates.firstOrNull()?.label ?: "" }
                        composer.activeLearner().record("h:" + heldPinyin(), text.take(heldSegments.size))
                        clearHeld()
                        lastCommitTime = System.currentTimeMillis()
                        connection.commitText(text, 1)
                        toolbarText = ""
                    }
                    composer.commitHanzi(key.text)
                    commitWord(key.text)
                }
            }
            key is Suggestion -> {
                composer.activeLearner().record("qp", key.text)
                // Japanese pinyin suggestions commit directly and reset all composition.
                if (isJapanese && view.panel == PanelType.PINYIN) {
                    clearHeld()
                    composer.clear()
                    toolbarText = ""
                    composer.activeLearner().record("jw", key.text)
                    lastCommitTime = System.currentTimeMillis()
                    connection.commitText(key.text, 1)
                } else if (view.panel == PanelType.TOKEN) {
                    // On the token panel the suggestion replaces the word before the cursor and is
                    // followed by a space; the learner records it under the word's last letter.
                    val word = wordBeforeCursor(connection)
                    if (word.isNotEmpty()) connection.deleteSurroundingText(word.length, 0)
                    val last = word.lastOrNull()
                    composer.activeLearner().record(
                        "ew:" + (if (last != null) Character.toLowerCase(last) else ' '),
                        key.text.lowercase(Locale.ROOT),
                    )
                    lastCommitTime = System.currentTimeMillis()
                    connection.commitText(key.text + " ", 1)
                    shiftState.manual = false
                } else {
                    val syllables = heldSegments.map { it.pinyin }
                    val tail: List<String> = if (composer.page() == ComposerPage.HANZI) {
                        val pinyin = composer.currentSyllable()?.pinyin()
                        if (pinyin != null) listOf(pinyin) else emptyList()
                    } else {
                        emptyList()
                    }
                    val all = ArrayList(syllables + tail)
                    // A word covering only a leading part of the syllables commits those and keeps
                    // the rest held; otherwise the whole composition is replaced by the word.
                    val matched = matchedPrefixLength(all, key.text)
                    if (matched == null) {
                        if (isComposing()) {
                            composer.activeLearner().record("h:" + all.joinToString(" "), key.text)
                            clearHeld()
                            val initial = composer.currentInitial()
                            if (initial != null) composer.activeLearner().record("i", initial)
                            composer.clear()
                        } else {
                            // With nothing composing the pick came from context words, so it is
                            // learned under the context key.
                            val context = contextKey
                            if (context != null) composer.activeLearner().record("p:$context", key.text)
                            composer.clear()
                        }
                        commitWord(key.text)
                    } else {
                        composer.activeLearner().record("h:" + all.take(matched).joinToString(" "), key.text)
                        val size = heldSegments.size
                        heldSegments = heldSegments.drop(min(matched, size))
                        if (matched > size) composer.clear()
                        updateHeldSuggestions()
                        lastCommitTime = System.currentTimeMillis()
                        connection.commitText(key.text, 1)
                        toolbarText = ""
                    }
                }
            }
            key == ActionKey.NAV_PREV || key == ActionKey.NAV_NEXT -> {}
            key == GridHubKey -> view.dismissGrid()
            key is SpacerKey -> {}
            // Letters typed on the token panel train two models: the whole text after the
            // preceding character ("et:") and each letter after the one before it ("el:"). For
            // text "b" after 'a' both record "b" under "a".
            key is TextItem -> {
                if (view.panel == PanelType.TOKEN) {
                    val text = key.text
                    if (text.all { Character.isLetter(it) }) {
                        var previous = ' '
                        val before = connection.getTextBeforeCursor(1, 0)
                        if (before != null) {
                            val last = before.lastOrNull()
                            if (last != null) previous = Character.toLowerCase(last)
                        }
                        composer.activeLearner().record("et:$previous", text.lowercase(Locale.ROOT))
                        for (ch in text) {
                            composer.activeLearner().record("el:$previous", ch.toString().lowercase(Locale.ROOT))
                            previous = Character.toLowerCase(ch)
                        }
                    }
                }
                // Pending pinyin is committed before the text so the order in the editor matches
                // the typing order.
                commitComposition()
                if (ImeKeyboardView.PUNCTUATION.contains(key.text)) composer.activeLearner().record("s", key.text)
                if (ImeKeyboardView.EMOJIS.contains(key.text)) composer.activeLearner().record("e", key.text)
                lastCommitTime = System.currentTimeMillis()
                connection.commitText(key.text, 1)
                // One-shot shift ends after one character; locked shift stays.
                if (shiftState.mode == 1) shiftState.mode = 0
                shiftState.manual = false
            }
            key is ReplaceKey -> {
                commitComposition()
                if (key.deleteCount > 0) connection.deleteSurroundingText(key.deleteCount, 0)
                commitWord(key.text)
            }
            key == ActionKey.LANG_SWITCH -> switchPanel(if (view.panel != PanelType.PINYIN) PanelType.PINYIN else PanelType.TOKEN)
            key == ShiftKey -> {
                // Cycles off → one-shot → locked → off, and marks the choice as manual so
                // automatic capitals leave it alone.
                shiftState.mode = when (shiftState.mode) {
                    0 -> 1
                    1 -> 2
                    else -> 0
                }
                shiftState.manual = true
            }
            key == ActionKey.TO_INITIALS -> {
                // The pending initial becomes an open held segment.
                val initial = composer.takeInitial()
                if (initial != null) {
                    heldSegments = heldSegments + HeldSegment(initial, initial, "", hanziItemsForInitial(initial))
                }
                updateHeldSuggestions()
            }
            key == ActionKey.TO_FINALS -> {
                // The complete syllable is held and the composer restarts at the empty initial,
                // then finals open for the next syllable.
                val syllable = composer.currentSyllable()
                if (syllable != null) {
                    val hanzi = composer.hanziCandidates()
                    heldSegments = heldSegments + HeldSegment(
                        syllable.pinyin(), syllable.initial, syllable.finalPart,
                        hanzi.map { KeyItem(HanziPart(it), it) },
                    )
                    composer.clear()
                    composer.setInitial("")
                }
                if (composer.initial != null) {
                    composer.syllable = null
                    composer.finalsOpen = true
                    composer.finalsLocked = false
                }
                updateHeldSuggestions()
            }
            key == ActionKey.SPACE -> {
                if (isComposing()) {
                    val committed = commitComposition()
                    // Space commits the best reading and looks up follow-up words for it; with
                    // nothing composing it types a space.
                    if (committed != null) updateContextAfterCommit(committed)
                } else {
                    lastCommitTime = System.currentTimeMillis()
                    connection.commitText(" ", 1)
                }
            }
            key == ActionKey.ENTER || key == ActionKey.SEND -> {
                if (isComposing()) {
                    // Enter while composing commits the typed pinyin as is.
                    lastCommitTime = System.currentTimeMillis()
                    val raw = heldSegments.joinToString("") { it.pinyin }
                    val syllable = composer.syllable
                    val current = syllable?.spelling ?: composer.initial ?: ""
                    connection.commitText(raw + current, 1)
                    composer.clear()
                    clearHeld()
                    toolbarText = ""
                } else {
                    sendEnter()
                }
            }
            key == BackspaceKey -> {
                // On the finals page backspace first removes the chosen final.
                if (composer.page() == ComposerPage.FINAL && composer.popFinal()) {
                    updateHeldSuggestions()
                    refresh()
                    return
                }
                val removed = composer.backspace()
                // The helper decides from whether the composer removed anything and whether
                // segments are held, so a key event reaches the editor only when nothing local was
                // deleted.
                if (InputHelpers.shouldSendBackspace(removed, heldSegments.isNotEmpty())) {
                    ime.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL)
                }
                val last = heldSegments.lastOrNull()
                // When nothing was removed and the composer now equals the last held segment, that
                // duplicate segment is dropped; restoreLastSegment then reloads the previous one
                // into an idle composer.
                if (!removed && last != null && InputHelpers.isSameSyllable(composer, last.initial, last.finalPart)) {
                    heldSegments = heldSegments.dropLast(1)
                }
                restoreLastSegment()
                updateHeldSuggestions()
            }
            key is ChainKey || key == ActionKey.CHAIN_TOGGLE -> {
                // A ChainKey names the mode; the toggle flips it only on the Chinese pinyin panel,
                // reapplies the current mode elsewhere, and only repaints on the English and Wubi
                // boards.
                var chained: Boolean? = null
                if (key is ChainKey) {
                    chained = key.chained
                } else {
                    val current = keyboardView
                    if (isJapanese) {
                        chained = chainPinyin
                    } else if (current != null && isBoardMode()
                        && (current.inputScheme == InputScheme.EN || current.inputScheme == InputScheme.WUBI)
                    ) {
                        refresh()
                    } else if (current != null && current.panel == PanelType.PINYIN) {
                        showPanel(PanelType.PINYIN, !chainPinyin)
                    } else {
                        chained = chainPinyin
                    }
                }
                if (chained != null) showPanel(PanelType.PINYIN, chained)
            }
            key is PanelKey -> switchPanel(key.panel)
            key == ActionKey.PANEL_BACK -> undoPanel()
            key == ActionKey.SETTINGS -> {
                ime.openSettings()
                return
            }
            key == ActionKey.PASTE -> {
                commitComposition()
                val clip = ime.clipboardText()
                if (!clip.isNullOrEmpty()) {
                    lastCommitTime = System.currentTimeMillis()
                    connection.commitText(clip, 1)
                } else {
                    connection.performContextMenuAction(android.R.id.paste)
                }
            }
            // These keys neither change state nor repaint.
            key == ActionKey.IDLE || key == ActionKey.PAGE_UP || key == ActionKey.PAGE_DOWN -> return
            key is SchemeKey -> {
                switchInputScheme(key.scheme)
                return
            }
            key is EnOrderKey -> {
                view.enQwerty = key.qwerty
                view.onEnOrderChanged?.invoke(key.qwerty)
                return
            }
            // Letter and digit keys are expected to be claimed by the board, so reaching this
            // branch is only logged.
            key is LetterKey || key is DigitKey -> {
                DebugLog.append(
                    "letter miss: " + describeKey(key) + " scheme=" + view.inputScheme + " panel=" + view.panel,
                )
            }
            key == ActionKey.SWITCH_IME -> {
                ime.switchToNextIme()
                return
            }
            key == EmojiKey -> switchPanel(PanelType.EMOJI)
            key == ActionKey.LEFT_HANDED -> {
                view.applyLeftHanded(!view.leftHanded)
                return
            }
            key == ActionKey.SHRINK -> {
                view.shrink()
                return
            }
            key == ActionKey.ENLARGE -> {
                view.enlarge()
                return
            }
            else -> {}
        }
        refresh()
    }

    /** Shows the editor's text (masked in password fields) in the view's preview line. */
    fun updateEditorPreview() {
        val view = keyboardView ?: return
        val ime = host as FanYunIME
        val connection = ime.currentInputConnection
        val info = ime.currentInputEditorInfo
        val password = info != null && InputHelpers.isPasswordInput(info.inputType)
        var preview = ""
        var text: String? = null
        if (connection != null) {
            // On API level S and above the surrounding text is read in one call; any failure or
            // null falls back to 256 characters before and after the cursor plus the selection.
            val surrounding: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                runCatching { SurroundingTextReader.read(connection)?.text?.toString() }.getOrNull()
            } else {
                null
            }
            if (surrounding == null) {
                val before = connection.getTextBeforeCursor(256, 0)?.toString()
                val after = connection.getTextAfterCursor(256, 0)?.toString()
                val selected = connection.getSelectedText(0)?.toString()
                if (before != null || selected != null || after != null) {
                    text = (before ?: "") + (selected ?: "") + (after ?: "")
                }
            } else {
                text = surrounding
            }
        }
        // Stays empty without a connection; a connection that returns no text gives the masked
        // result of null.
        if (connection != null) preview = InputHelpers.masked(text, password)
        // The view repaints only when the preview text changes.
        if (view.editorPreview != preview) {
            view.editorPreview = preview
            view.invalidate()
        }
        view.hasEditorText = preview.isNotEmpty()
    }

    fun switchInputScheme(scheme: InputScheme) {
        // Resets all typing state before switching, so no buffer or held syllable carries over
        // between schemes; EN uses the token panel, the others the pinyin panel.
        val view = keyboardView ?: return
        inputBuffer.setLength(0)
        candidates = emptyList()
        rankedCandidates = emptyList()
        syllableGroups = null
        shiftState.mode = 0
        shiftState.manual = false
        composer.clear()
        heldSegments = emptyList()
        pendingSuggestions = null
        view.inputScheme = scheme
        view.onSchemeChanged?.invoke(scheme)
        showPanel(if (scheme == InputScheme.EN) PanelType.TOKEN else PanelType.PINYIN, chainPinyin)
        refresh()
    }

    /** Syllables starting with [initial]; c, s and z also take ch, sh and zh. */
    fun finalsForInitial(initial: String): ArrayList<String> {
        val result = table.syllablesFor(initial).mapTo(ArrayList()) { it.spelling }
        // For "c" the list holds the c syllables followed by the ch syllables; other initials
        // return their own syllables only.
        val retroflex = when (initial) {
            "c" -> "ch"
            "s" -> "sh"
            "z" -> "zh"
            else -> return result
        }
        result.addAll(table.syllablesFor(retroflex).map { it.spelling })
        return result
    }

    /** True when the current panel is the letter board of the active scheme. */
    fun isBoardMode(): Boolean {
        val view = keyboardView ?: return false
        if (view.inputScheme == InputScheme.FAN) return false
        // Board mode means a non-fan scheme on its own panel: the token panel for EN, the pinyin
        // panel for the rest.
        return view.panel == (if (view.inputScheme == InputScheme.EN) PanelType.TOKEN else PanelType.PINYIN)
    }

    /**
     * Returns true when the key was consumed by the board so handleKey skips the fan logic. Scheme
     * and page keys are always claimed; outside board mode nothing else is. Initial, final and
     * hanzi parts are claimed without effect so they cannot alter the fan composer, while other
     * unknown keys fall through.
     */
    fun handleBoardKey(key: Key, connection: InputConnection): Boolean {
        val view = keyboardView ?: return false
        if (key is SchemeKey) {
            switchInputScheme(key.scheme)
            return true
        }
        if (key == ActionKey.PAGE_UP || key == ActionKey.PAGE_DOWN) return true
        if (!isBoardMode()) {
            DebugLog.append(
                "boardHandle miss: " + describeKey(key) + " scheme=" + view.inputScheme + " panel=" + view.panel,
            )
            return false
        }
        val shift = shiftState
        val buffer = inputBuffer
        when {
            key is LetterKey -> {
                val latin = view.inputScheme == InputScheme.EN || view.inputScheme == InputScheme.ABC
                // Only ABC and EN keep letter case; T9 and Wubi letters are stored as typed.
                buffer.append(if (latin && shift.mode > 0) Character.toUpperCase(key.letter) else key.letter)
                if (latin) {
                    if (shift.mode == 1) shift.mode = 0
                    shift.manual = false
                }
            }
            key is TextItem -> {
                // Only the English board accepts the apostrophe as part of a word.
                if (view.inputScheme != InputScheme.EN || key.text != "'") return false
                buffer.append('\'')
                if (shift.mode == 1) shift.mode = 0
                shift.manual = false
            }
            key is DigitKey -> {
                if (view.inputScheme != InputScheme.T9) return false
                // On T9, 0 commits the best candidate or a space, 1 adds an apostrophe separator
                // unless the buffer is empty or already ends in one, and other digits are
                // appended.
                when (key.digit) {
                    '0' -> commitBestOrSpace(connection)
                    '1' -> if (buffer.isNotEmpty() && buffer.last() != '\'') buffer.append('\'')
                    else -> buffer.append(key.digit)
                }
            }
            key is Suggestion -> commitWordCandidate(key.text)
            key == ActionKey.SPACE -> commitBestOrSpace(connection)
            key == BackspaceKey -> {
                if (buffer.isNotEmpty()) {
                    buffer.deleteCharAt(buffer.length - 1)
                } else {
                    (host as FanYunIME).sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL)
                }
            }
            key == ActionKey.ENTER || key == ActionKey.SEND -> {
                if (buffer.isNotEmpty()) commitBuffer() else sendEnter()
            }
            key == ShiftKey -> {
                shift.mode = when (shift.mode) {
                    0 -> 1
                    1 -> 2
                    else -> 0
                }
                shift.manual = true
            }
            else -> return key is InitialPart || key is FinalPart || key is HanziPart
        }
        refreshBoardCandidates()
        return true
    }

    /** Commits a board candidate and drops the letters it consumed. */
    fun commitWordCandidate(word: String) {
        val match = candidates.firstOrNull { it.word == word }
        val buffer = inputBuffer
        var length = buffer.length
        if (match != null) {
            val consumed = match.consumed
            // Deletes only the letters the word consumed: in a 6-letter buffer a match consuming 5
            // leaves 1 letter to compose further, while a consumed count above the buffer length
            // clears it all.
            if (consumed <= length) length = consumed
        }
        buffer.delete(0, length)
        composer.learner.record("qp", word)
        shiftState.manual = false
        commitWord(word)
        refreshBoardCandidates()
    }

    fun commitBestOrSpace(connection: InputConnection) {
        val best = candidates.firstOrNull()
        if (best != null) {
            // The first suggestion shown in the view wins over the first candidate, so the
            // committed word matches what the user sees, case included.
            commitWordCandidate(keyboardView?.suggestions?.firstOrNull { it.key is Suggestion }?.label ?: best.word)
        } else if (inputBuffer.isNotEmpty()) {
            commitBuffer()
        } else {
            lastCommitTime = System.currentTimeMillis()
            connection.commitText(" ", 1)
        }
        shiftState.manual = false
    }

    fun bestHeldPhrase(): String? {
        if (heldSegments.isEmpty()) return null
        // Returns null whenever any held segment is open, since the ranker needs full syllables.
        if (heldSegments.any { it.finalPart.isEmpty() }) return null
        return currentRanker()?.bestPhrase(heldSegments.map { it.pinyin })
    }

    fun clearHeld() {
        // Dropping the segments always empties the phrase lists and pendingSuggestions with them.
        heldSegments = emptyList()
        pendingSuggestions = null
        phraseItems = emptyList()
        shorterItems = emptyList()
        rareItems = emptyList()
        fuzzyItems = emptyList()
    }

    fun commitWord(text: String) {
        lastCommitTime = System.currentTimeMillis()
        (host as FanYunIME).currentInputConnection?.commitText(text, 1)
        // Follow-up words are looked up for the text just committed.
        updateContextAfterCommit(text)
    }

    fun commitBuffer() {
        val buffer = inputBuffer
        if (buffer.isEmpty()) return
        lastCommitTime = System.currentTimeMillis()
        (host as FanYunIME).currentInputConnection?.commitText(buffer.toString(), 1)
        buffer.setLength(0)
        shiftState.manual = false
    }

    /** Commits the best reading of the current composition; returns the committed text. */
    fun commitComposition(): String? {
        // Settles the composition in order of preference: the top visible suggestion, then a
        // dictionary word for held segments plus the current syllable, then a phrase for the held
        // segments followed by the first character of the current syllable.
        val composing = isComposing()
        val ime = host as FanYunIME
        if (composing) {
            if (isJapanese) {
                var text = kanaReading()
                // Japanese commits the first shown suggestion, else the kana reading; nothing is
                // committed for an empty reading.
                val first = keyboardView?.suggestions?.firstOrNull { it.key is Suggestion }?.label
                if (first != null) text = first
                if (text.isEmpty()) return null
                clearHeld()
                composer.clear()
                toolbarText = ""
                composer.learner.record("jw", text)
                lastCommitTime = System.currentTimeMillis()
                ime.currentInputConnection?.commitText(text, 1)
                return text
            }
            val top = keyboardView?.suggestions?.firstOrNull { it.key is Suggestion || it.key is HanziPart }
            val topKey = top?.key
            // A phrase suggestion wins when a syllable is complete, segments are held or chain
            // mode is on, and is learned under the held pinyin.
            if (topKey is Suggestion && (composer.syllable != null || heldSegments.isNotEmpty() || chainPinyin)) {
                val learner = composer.learner
                val context = "h:" + heldPinyin()
                val text = topKey.text
                learner.record(context, text)
                clearHeld()
                composer.clear()
                lastCommitTime = System.currentTimeMillis()
                ime.currentInputConnection?.commitText(text, 1)
                toolbarText = ""
                return text
            }
            // A top character wins only on the hanzi page with nothing held.
            if (top != null && top.key is HanziPart && heldSegments.isEmpty() && composer.page() == ComposerPage.HANZI) {
                val text = top.label
                composer.commitHanzi(text)
                lastCommitTime = System.currentTimeMillis()
                ime.currentInputConnection?.commitText(text, 1)
                toolbarText = ""
                return text
            }
        }
        val syllable = composer.syllable
        if (heldSegments.isNotEmpty() && syllable != null) {
            val spelling = syllable.spelling
            val matches: Array<String>? = if (heldSegments.all { it.finalPart.isNotEmpty() }) {
                composer.dictionary?.lookup(heldPinyin() + " " + spelling)
            } else {
                null
            }
            // A word must have exactly one character per held segment plus one for the current
            // syllable; the initials lookup is the fallback when segments are open.
            var word = matches?.firstOrNull { it.length == heldSegments.size + 1 }
            if (word == null) {
                word = composer.dictionary
                    ?.lookupByInitials(heldSegments.joinToString(" ") { it.initial } + " " + syllable.initial)
                    ?.firstOrNull { it.length == heldSegments.size + 1 }
            }
            if (word != null) {
                composer.learner.record("h:" + heldPinyin() + " " + spelling, word)
                clearHeld()
                lastCommitTime = System.currentTimeMillis()
                ime.currentInputConnection?.commitText(word, 1)
                composer.clear()
                return word
            }
        }
        var phrase: String? = null
        if (heldSegments.isNotEmpty()) {
            val dict = composer.dictionary
            var options: Iterable<String> = emptyList()
            if (dict != null && heldSegments.isNotEmpty()) {
                val set = LinkedHashSet<String>()
                if (heldSegments.all { it.finalPart.isNotEmpty() }) {
                    set.addAll(dict.lookup(heldPinyin()))
                    if (set.isEmpty()) {
                        val best = bestHeldPhrase()
                        if (best != null) set.add(best)
                    }
                }
                set.addAll(dict.lookupByInitials(heldSegments.joinToString(" ") { it.initial }))
                options = set.toList()
            }
            // Held segments become one same-length dictionary or ranker phrase, else the first
            // candidate of each segment joined.
            phrase = options.firstOrNull { it.length == heldSegments.size }
                ?: heldSegments.joinToString("") { it.candidates.firstOrNull()?.label ?: "" }
            composer.learner.record("h:" + heldPinyin(), phrase)
        }
        clearHeld()
        val hanzi = if (composer.page() == ComposerPage.HANZI) composer.hanziCandidates().firstOrNull() else null
        if (hanzi != null) {
            lastCommitTime = System.currentTimeMillis()
            val connection = ime.currentInputConnection
            if (connection != null) {
                val prefix = phrase ?: ""
                composer.commitHanzi(hanzi)
                // The held phrase and the character are committed together in a single commitText
                // call.
                connection.commitText(prefix + hanzi, 1)
            }
        } else {
            if (phrase == null) return null
            lastCommitTime = System.currentTimeMillis()
            ime.currentInputConnection?.commitText(phrase, 1)
        }
        // Returns the character when one was committed, otherwise the phrase, or null when nothing
        // was sent.
        return hanzi ?: phrase
    }

    /** Commits the typed pinyin itself when leaving the pinyin panel. */
    fun commitRawPinyin(): Boolean {
        val view = keyboardView
        // Only acts on the pinyin panel with something pending; returns true even when the raw
        // text is empty, so showPanel then skips commitComposition.
        if (view != null && view.panel == PanelType.PINYIN && isComposing()) {
            val held = heldSegments.joinToString("") { it.pinyin }
            val syllable = composer.syllable
            val raw = held + (syllable?.spelling ?: composer.initial ?: "")
            clearHeld()
            composer.clear()
            toolbarText = ""
            if (raw.isNotEmpty()) {
                lastCommitTime = System.currentTimeMillis()
                (host as FanYunIME).currentInputConnection?.commitText(raw, 1)
            }
            return true
        }
        return false
    }

    /** The ranker for the composer's dictionary, rebuilt when the dictionary changes. */
    fun currentRanker(): PredictionEngine? {
        val dict = composer.dictionary ?: return null
        // Compared by identity: any new dictionary object, even with equal content, rebuilds the
        // ranker.
        if (cachedDictionary !== dict) {
            cachedDictionary = dict
            ranker = PredictionEngine(dict)
        }
        return ranker
    }

    fun fuzzyItemsFor(syllables: List<String>): ArrayList<KeyItem> {
        // Up to three fuzzy matches for the syllables, each labelled through fuzzyItem.
        val matches = currentRanker()?.fuzzyMatches(syllables, 3) ?: emptyList()
        return matches.mapTo(ArrayList()) { fuzzyItem(it) }
    }

    /**
     * True while an initial, a syllable or any held segment is pending.
     */
    fun isComposing(): Boolean =
        !(composer.syllable == null && composer.initial == null) || heldSegments.isNotEmpty()

    /**
     * Space-separated pinyin of all held segments, the key format the dictionary and learner use
     * here.
     */
    fun heldPinyin(): String = heldSegments.joinToString(" ") { it.pinyin }

    /** Shift on the letter panels: mode 0 off, 1 one-shot, 2 locked; manual once the user chose it. */
    class ShiftState {
        var mode: Int = 0
        var manual: Boolean = false
    }

    companion object {
        val ZH_QUICK_REPLIES: List<String> = listOf(
            "\u597d\u7684", "\u6536\u5230", "\u8c22\u8c22", "\uff0c",
            "\u3002", "\u6ca1\u95ee\u9898", "\uff01", "\uff1f", "\u9a6c\u4e0a\u6765",
            "\u5728\u5fd9\uff0c\u7a0d\u540e\u56de\u590d", "\u3001", "\u54c8\u54c8\u54c8", "\u8f9b\u82e6\u4e86",
            "\ud83d\ude00", "\ud83d\ude02", "\ud83d\ude4f", "\ud83d\udc4d", "\u2764\ufe0f", "\u5728\u54ea",
            "\u5728\u5417", "\uff1b", "\u665a\u5b89", "\u65e9\u5b89", "\uff1a", "\u751f\u65e5\u5feb\u4e50",
            "\ud83c\udf89", "\ud83d\ude2d", "\ud83e\udd14", "\ud83d\ude18", "\ud83d\udc4f",
        )
        val EN_QUICK_REPLIES: List<String> = listOf(
            "OK", "Thanks", "Got it", ",", ".", "No problem", "!", "?",
            "On my way", "Busy, talk later", ";", "Haha", "Well done", "\ud83d\ude00", "\ud83d\ude02", "\ud83d\ude4f",
            "\ud83d\udc4d", "\u2764\ufe0f", "Where are you", "Are you there", ":", "Good night", "Good morning",
            "Happy birthday", "\ud83c\udf89", "\ud83d\ude2d", "\ud83e\udd14", "\ud83d\ude18", "\ud83d\udc4f",
        )

        /** Maps a syllable to the T9 digits that type it. */
        private val T9_DIGITS: (String) -> String = { syllable ->
            syllable.map { ch -> T9Layout.KEYS.firstOrNull { it.second.contains(ch) }?.first ?: ch }.joinToString("")
        }

        /**
         * Looks the initials up in the given order and skips those missing from the map.
         */
        fun pickInitials(byInitial: Map<String, KeyItem>, vararg initials: String): ArrayList<KeyItem> {
            val list = ArrayList<KeyItem>()
            for (initial in initials) {
                val item = byInitial[initial]
                if (item != null) list.add(item)
            }
            return list
        }

        fun toSuggestionItems(words: List<String>): ArrayList<KeyItem> =
            words.mapTo(ArrayList()) { KeyItem(Suggestion(it), it, "") }

        /** Concatenates the lists, keeping the first item for each text. */
        fun mergeUnique(vararg lists: List<KeyItem>): ArrayList<KeyItem> {
            val seen = LinkedHashSet<String>()
            val result = ArrayList<KeyItem>()
            for (list in lists) {
                for (item in list) {
                    val key = item.key
                    // Suggestions and characters are deduplicated by their text, not their label,
                    // so a fuzzy item labelled with pinyin still collapses onto the plain word.
                    val text = when (key) {
                        is Suggestion -> key.text
                        is HanziPart -> key.text
                        else -> item.label
                    }
                    if (seen.add(text)) result.add(item)
                }
            }
            return result
        }

        fun describeKey(key: Key): String = when (key) {
            is InitialPart -> "init:" + key.initial.ifEmpty { "aoe" }
            is FinalPart -> "final:" + key.text
            is HanziPart -> "hz:" + key.text
            is Suggestion -> "sug:" + key.text
            is TextItem -> "txt:" + key.text
            is PanelKey -> "panel:" + key.panel
            else -> key.javaClass.simpleName
        }

        /** Letters and apostrophes directly before the cursor. */
        fun wordBeforeCursor(connection: InputConnection?): String {
            // Walks back from the end over letters and apostrophes: "hello don't" yields "don't",
            // while "hello " yields an empty string.
            val before = connection?.getTextBeforeCursor(32, 0) ?: return ""
            var i = before.lastIndex
            while (i > -1) {
                val ch = before[i]
                if (Character.isLetter(ch) || ch == '\'') i-- else break
            }
            return before.subSequence(i + 1, before.length).toString()
        }

        /** Labels a fuzzy match with the syllables that were read differently. */
        fun fuzzyItem(match: FuzzyMatch): KeyItem {
            val word = match.word
            // When the match has one syllable per character, each fuzzy position gets its syllable
            // in brackets: for a two-character word with fuzzy position 1 and syllables [a, b] the
            // label is the first character, then the second followed by "(b)". Otherwise the full
            // pinyin follows the word in brackets.
            val label = if (match.fuzzyPositions.isNotEmpty() && match.syllables.size == word.length) {
                word.mapIndexed { index, ch ->
                    if (match.fuzzyPositions.contains(index)) "$ch(${match.syllables[index]})" else ch.toString()
                }.joinToString("")
            } else {
                word + "(" + match.pinyin + ")"
            }
            return KeyItem(Suggestion(word), label, "")
        }

        /** Tries every combination of [options] and keeps the best score per full-length word. */
        fun collectPhrases(
            options: List<List<String>>,
            dict: Predictor,
            best: HashMap<String, Float>,
            index: Int,
            path: ArrayList<String>,
        ) {
            // Depth-first over the cartesian product: path holds one option per slot and is
            // restored after each recursive call. At full depth only words with one character per
            // slot are kept, scored by the parallel scores array, and the highest score per word
            // is stored. For [[ni], [hao, hai]] the keys "ni hao" and "ni hai" are looked up.
            if (index == options.size) {
                val key = path.joinToString(" ")
                val words = dict.lookup(key)
                val scores = dict.scores(key)
                for (i in words.indices) {
                    if (words[i].length == options.size) {
                        val previous = best[words[i]]
                        if (previous == null || scores[i] > previous) best[words[i]] = scores[i]
                    }
                }
                return
            }
            for (option in options[index]) {
                path.add(option)
                collectPhrases(options, dict, best, index + 1, path)
                path.removeAt(path.lastIndex)
            }
        }
    }
}
