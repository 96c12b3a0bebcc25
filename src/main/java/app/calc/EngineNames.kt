/*
 * The Kotlin names of the dictionary and candidate engine: InputController, FanYunIME, PinyinUtils
 * and PinyinTask call the engine's Java classes and members by these names. The casts narrow the
 * raw Java collections to what the Java code puts in them.
 */
@file:Suppress("UNCHECKED_CAST")

package app.calc

/**
 * Each typealias is only a second name for an existing class, so values move freely between the
 * two names with no conversion or wrapper.
 */
typealias PredictionEngine = PinyinEngine
typealias Store = PinyinDictionary
typealias BigramModel = PinyinData
typealias WubiTable = PinyinTable
typealias Lexicon = WordIndex
typealias HanziDict = Predictor
/**
 * UsageHistory and PairCounts name the same class, UsageStats, so the compiler treats them as one
 * type and cannot tell a parameter of one from the other.
 */
typealias UsageHistory = UsageStats
typealias PairCounts = UsageStats
typealias FuzzyMatch = WordRecord
/**
 * ComposerPage and ComposerState are both InputPhase, so a value returned under one name can be
 * compared with or passed as the other.
 */
typealias ComposerPage = InputPhase
typealias ComposerState = InputPhase
typealias SuggestionState = InputController

/** The engine's backend: the label map, the panel stack or the dictionary, by constructor. */
val PinyinEngine.items: Any get() = backend

/**
 * analyze runs afresh on every call; reading exact and extra from one returned PhraseList keeps
 * both lists from the same analysis.
 */
fun PinyinEngine.phrases(syllables: List<String>): PhraseList = analyze(syllables)

/**
 * The cast is unchecked, so element types are not verified here; a wrong element type fails only
 * when an element is read as a Pair.
 */
fun PinyinEngine.predict(syllables: List<String>, limit: Int, perSegment: Int): List<Pair<String, Float>> =
    viterbiSegment(syllables, limit, perSegment) as List<Pair<String, Float>>

/**
 * The String? return lets the engine report no segmentation as null, which callers have to handle.
 */
fun PinyinEngine.bestPhrase(syllables: List<String>): String? = bestSegmentation(syllables)

fun PinyinEngine.fuzzyMatches(syllables: List<String>, limit: Int): List<FuzzyMatch> =
    fuzzyCandidates(syllables, limit) as List<FuzzyMatch>

val PhraseList.exact: List<String> get() = full
val PhraseList.extra: List<String> get() = longer

fun Predictor.wordsFor(key: String): Array<String> = lookup(key)

/**
 * learner and activeLearner return the same history field, once as a property and once as a call.
 */
val PinyinComposer.learner: UsageStats get() = history
fun PinyinComposer.activeLearner(): UsageStats = history
val PinyinComposer.initials: List<String> get() = candidates as List<String>
val PinyinComposer.initial: String? get() = initialText
/**
 * chained, finalsOpen and finalsLocked each read and write their own Boolean field on the
 * composer; setting one leaves the other two unchanged.
 */
var PinyinComposer.chained: Boolean
    get() = finalEnabled
    set(value) { finalEnabled = value }
var PinyinComposer.finalsOpen: Boolean
    get() = finalSelected
    set(value) { finalSelected = value }
var PinyinComposer.finalsLocked: Boolean
    get() = finalReady
    set(value) { finalReady = value }
/**
 * page and getInputMode both call mode(), so they always give the same phase.
 */
fun PinyinComposer.page(): InputPhase = mode()
fun PinyinComposer.getInputMode(): InputPhase = mode()
fun PinyinComposer.currentSyllable(): Syllable? = getSyllable()
fun PinyinComposer.currentInitial(): String? = getInitialText()
fun PinyinComposer.hanziCandidates(): List<String> = candidates() as List<String>
fun PinyinComposer.setInitial(initial: String) = openCode(initial)
fun PinyinComposer.setFinal(finalPart: String) = selectFinal(finalPart)
fun PinyinComposer.commitHanzi(text: String) = commit(text)
fun PinyinComposer.takeInitial(): String? = takeInitialText()
fun PinyinComposer.popFinal(): Boolean = commitFinal()
fun PinyinComposer.backspace(): Boolean = backspaceStep()
fun PinyinComposer.clear() = reset()

/**
 * spelling and id both return pinyin, so two syllables with the same spelling always share an id.
 */
val Syllable.spelling: String get() = pinyin
val Syllable.id: String get() = pinyin
fun Syllable.pinyin(): String = pinyin
fun Syllable.displayText(): String = toDisplayPinyin()

fun PinyinDictionary.syllablesFor(initial: String): List<Syllable> = findByInitial(initial)
val PinyinDictionary.initialOf: Map<String, String> get() = pinyinToInitial
val PinyinDictionary.index: Map<Pair<*, *>, String> get() = pinyinByPair
val PinyinDictionary.frequencies: Map<Pair<*, *>, Double> get() = frequencyByPair

val PinyinData.readings: List<String> get() = syllables as List<String>
val PinyinData.wordsByReading: Map<String, List<String>> get() = byInitial as Map<String, List<String>>
val PinyinData.scores: Map<String, Double> get() = byPinyin as Map<String, Double>

/**
 * Both call WordIndex's static helpers with the receiver as first argument, so the extension and
 * the static form give the same result.
 */
fun WordIndex.wordsWithPrefix(prefix: String): List<String> = WordIndex.suggest(this, prefix) as List<String>
fun WordIndex.tokensAfter(prefix: String): List<String> = WordIndex.suggestCompletions(this, prefix) as List<String>

/** The first syllable split that buildCandidates' callback reports. */
var InputController.suggestions: List<String>
    get() = syllableGroups ?: emptyList()
    set(value) { syllableGroups = value }

/** The pinyin of a spelling as the dictionary keys write it, with ü as v. */
fun toPinyin(text: String): String = text.replace('\u00fc', 'v')

/** The board schemes' candidates (ImeUtilsKt.buildCandidates), the T9 spellings and the final groups. */
object CandidateBuilder {
    /** Candidates for the splits of input, then stably by boost, the learned count of each word. */
    fun build(
        engine: PredictionEngine?,
        scheme: InputScheme,
        input: String,
        segmentations: List<List<String>>,
        enWords: List<String> = emptyList(),
        boost: (String) -> Int = { 0 },
    ): List<WordMatch> =
        (ImeUtilsKt.buildCandidates(engine, scheme, input, segmentations, enWords, null, 0) as List<WordMatch>)
            .sortedByDescending { boost(it.word) }

    fun t9Spellings(store: Store, digits: String): List<String> = PinyinT9.t9Spellings(store, digits)

    // groupByInitial gets a fresh ArrayList copy, so the caller's own list object is never passed
    // to it; the Label objects themselves are shared.
    fun groupFinals(items: List<Label>): List<List<Label>> = ImeUtilsKt.groupByInitial(ArrayList(items)) as List<List<Label>>
}
