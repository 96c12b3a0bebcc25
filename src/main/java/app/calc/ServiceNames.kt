/*
 * Gives FanYunIME Kotlin-style names for Row and InputController members. There is a copy that
 * changes only deleteBefore, plus extension functions and properties that forward to the
 * controller's own methods and fields. Reads and writes through these names therefore go straight
 * to the controller's state.
 */
package app.calc

/** Kotlin's data-class copy of the Java [Row], as FanYunIME's card code calls it. */
fun Row.copy(deleteBefore: Int): Row = Row.withDeleteBefore(this, deleteBefore)

// FanYunIME's names for the controller state it refreshes, and resets when the editor field changes.
fun InputController.syncSuggestions() = refresh()
fun InputController.refreshPinyinPreview() = updateEditorPreview()
fun InputController.hasComposition(): Boolean = isComposing()
fun InputController.cancelComposition() = clearHeld()
val InputController.composing: StringBuilder get() = inputBuffer
/**
 * Read-write: assigning through it replaces rankedCandidates on the controller itself.
 */
var InputController.pinyinCandidates: List<List<String>>
    get() = rankedCandidates
    set(value) { rankedCandidates = value }
var InputController.sentenceSuggestions: List<String>
    get() = contextWords
    set(value) { contextWords = value }
var InputController.selectedCandidate: List<String>?
    get() = syllableGroups
    set(value) { syllableGroups = value }
var InputController.pendingSentence: List<KeyItem>?
    get() = pendingSuggestions
    set(value) { pendingSuggestions = value }
var InputController.lastCommitText: String?
    get() = contextKey
    set(value) { contextKey = value }
