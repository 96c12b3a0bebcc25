/*
 * Runs an Android input method service that builds the keyboard view, owns the shared
 * InputController state and reacts to the editor lifecycle callbacks. onCreate fills the
 * controller from assets and files under filesDir (layout, syllable table, lexicons, usage
 * history). onCreateInputView configures ImeKeyboardView from SharedPreferences and wires its
 * callbacks to ImeActions, PromotionToggleTask and EntryLoader objects that call back into this
 * service. updateSuggestions reads the text before the cursor and puts calculator, unit, currency
 * or Chinese-amount replacement suggestions first, starting a rate fetch when rates are missing or
 * stale. The Back key either hides the keyboard or, for a tall view, enters an expanded state that
 * onComputeInsets honours until clearPending resets it.
 */
package com.drabero.fanyun

import android.app.ActivityManager
import android.content.ClipboardManager
import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.inputmethodservice.InputMethodService
import android.net.Uri
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import app.calc.AdItem
import app.calc.BackgroundTask
import app.calc.BorderSide
import app.calc.CachedMap
import app.calc.Card
import app.calc.CardKind
import app.calc.DictReader
import app.calc.DispatchRunnable
import app.calc.EntryLoader
import app.calc.ExpressionParser
import app.calc.ImeActions
import app.calc.ImeKeyboardView
import app.calc.ImeListener
import app.calc.InputController
import app.calc.InputPhase
import app.calc.InputScheme
import app.calc.Label
import app.calc.LocalizedStrings
import app.calc.MeasuredValue
import app.calc.PanelType
import app.calc.PinyinComposer
import app.calc.PinyinDictionary
import app.calc.PredictionEngine
import app.calc.PrefListener
import app.calc.PrefixTrie
import app.calc.PromotionToggleTask
import app.calc.ReplaceRule
import app.calc.Row
import app.calc.UnitConverter
import app.calc.UsageHistory
import app.calc.UpdateInfo as VersionInfo
import app.calc.CalendarFormatter.buildDictionary
import app.calc.ImeUtilsKt.parseUpdateInfo
import app.calc.ImeUtilsKt.readBigrams
import app.calc.ImeUtilsKt.readDictionary
import app.calc.copy
import app.calc.getInputMode
import app.calc.items
import app.calc.cancelComposition
import app.calc.composing
import app.calc.hasComposition
import app.calc.lastCommitText
import app.calc.pendingSentence
import app.calc.pinyinCandidates
import app.calc.selectedCandidate
import app.calc.refreshPinyinPreview
import app.calc.sentenceSuggestions
import app.calc.syncSuggestions

import com.drabero.fanyun.ja.R

import java.io.File
import java.io.FileInputStream
import java.net.URL
import java.nio.channels.FileChannel
import java.util.Locale
import java.util.concurrent.Executors

import kotlin.math.max

import org.json.JSONObject

class FanYunIME : InputMethodService(), ImeListener {

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy only while it still refers to the same service,
         * so an older service being destroyed cannot clear a newer one's reference; volatile so
         * other threads see the latest value.
         */
        @Volatile
        var instance: FanYunIME? = null

        /**
         * Seven lowercase currency codes, the same seven as the uppercase symbols the second rate
         * address asks for.
         */
        @JvmField
        val currencyCodes = listOf("usd", "eur", "jpy", "gbp", "hkd", "krw", "twd")

        // The system properties fanyun.rates1 and fanyun.rates2 replace the scheme and host of
        // each address (for the stand-in server in stubs/).
        @JvmStatic
        val rateUrls get() = listOf(
            (System.getProperty("fanyun.rates1", "https://cdn.jsdelivr.net") + "/npm/@fawazahmed0/currency-api@latest/v1/currencies/cny.json"),
            (System.getProperty("fanyun.rates2", "https://api.frankfurter.dev") + "/v1/latest?base=CNY&symbols=USD,EUR,JPY,GBP,HKD,KRW,TWD")
        )

        /**
         * The update check's address, also used by the launcher. The system property fanyun.update
         * replaces its scheme and host (for the stand-in server in stubs/).
         */
        @JvmStatic
        fun updateUrl() = System.getProperty("fanyun.update", "https://updates.example") + "/release/main/version_ja.json" + "?pf=android&ch=local&cc=${Locale.getDefault().country}"

        /**
         * Opens a promotion link in a browser app, doing nothing when promotions are turned off or
         * the link fails the checks below.
         */
        @JvmStatic
        @JvmName("openUrl")
        fun openPromotion(self: FanYunIME, urlStr: String?) {
            if (!self.prefs.getBoolean("promotionsEnabled", true)) return
            // Accepts only a non-blank https URI with a non-blank host, no user-info part, and a
            // path not ending in ".apk" in any letter case; anything else returns silently.
            val uri = urlStr?.takeIf { it.isNotBlank() }?.let { Uri.parse(it) }?.takeIf { it.scheme == "https" && !it.host.isNullOrBlank() && it.userInfo == null && !(it.path ?: "").endsWith(".apk", ignoreCase = true) } ?: return
            try {
                val i = Intent(Intent.ACTION_VIEW, uri)
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The selector limits resolution to an app in the browser category, so the view
                // intent is not handed to any other app that claims the link.
                i.selector = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
                self.startActivity(i)
            } catch (_: Throwable) {
                // Any failure to start the activity, including no matching browser, is reported as
                // a short toast instead of propagating.
                Toast.makeText(
                    self,
                    self.localize("未找到可用浏览器", "No browser available"),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        /**
         * Returns a reader over a read-only memory map of dict.bin in filesDir, first replacing
         * the file from assets when it is missing or judged outdated.
         */
        @JvmStatic
        @JvmName("loadBinaryLexicon")
        fun loadDictionary(self: FanYunIME): DictReader {
            val f = File(self.filesDir, "dict.bin")

            // A missing or unreadable version file counts as version 2. Below 2 the file is always
            // discarded; at exactly 2 it is discarded only if modified before the app package was
            // last updated, so an app update brings a fresh asset copy.
            val v = self.readDictVersion()
            val lastUpdate = self.packageManager.getPackageInfo(self.packageName, 0).lastUpdateTime
            if (f.exists() && (v < 2 || (v == 2 && f.lastModified() < lastUpdate))) f.delete()

            if (!f.exists()) {
                kotlin.runCatching {
                    val tmp = File(self.filesDir, "dict.bin.tmp")
                    // Copies to a temporary file and renames it, so an interrupted copy never
                    // leaves a partial dict.bin under the final name.
                    self.assets.open("dict.bin").use { asset -> tmp.outputStream().use { out -> asset.copyTo(out) } }
                    tmp.renameTo(f)
                }
            }

            // The mapping stays valid after the stream and its channel are closed by use, so the
            // reader can keep it.
            return FileInputStream(f).use { fis ->
                DictReader(fis.channel.map(FileChannel.MapMode.READ_ONLY, 0, f.length()))
            }
        }
    }

    /**
     * Null until onCreateInputView runs; every use here goes through a null check.
     */
    @JvmField
    var keyboardView: ImeKeyboardView? = null

    /**
     * Holds composition, candidates and panel history shared with the keyboard view and the
     * listener objects.
     */
    @JvmField
    val state = InputController(this)

    /**
     * The delayed expand action posted by expandOrHide, kept so clearPending can remove it before
     * it runs.
     */
    @JvmField
    var pendingRunnable: DispatchRunnable? = null
    /**
     * True while the Back key has expanded the keyboard; onComputeInsets reads it and clearPending
     * resets it.
     */
    var expanded = false

    /**
     * Looked up by name on each access; every preference in this class lives in the private "ime"
     * file.
     */
    @get:JvmName("prefs")
    val prefs: SharedPreferences
        get() = getSharedPreferences("ime", MODE_PRIVATE)

    @JvmField
    var updateInfo: VersionInfo? = null

    /**
     * Volatile because the list can be replaced off the main thread and is read by refreshAds and
     * onCreateInputView.
     */
    @Volatile
    @JvmField
    var adItems: List<AdItem> = emptyList()

    /**
     * Fingerprint of the last ad list handed to the view; -1 before any.
     */
    var lastCarouselKey = -1L

    /**
     * Maps an ad's text to the ad item for items with an image; rebuilt whenever the ad
     * fingerprint changes and emptied on destroy.
     */
    @JvmField
    val cache = HashMap<Any, Any>()

    // Held as a field: SharedPreferences keeps only weak references to its listeners
    val prefListener = PrefListener(this)

    /**
     * Currency rates relative to CNY, loaded from rates.json; null when the file is missing,
     * unreadable or rejected.
     */
    @JvmField
    var rateCache: CachedMap? = null
    /**
     * Set before a currency fetch is queued so updateSuggestions does not queue a second one while
     * it is set.
     */
    @JvmField
    var ratesFetching = false

    @JvmField
    var shareQrLoading = false

    /**
     * Editor identity from the last onStartInput with a non-zero input type, used to tell a new
     * field from a return to the same one.
     */
    var lastInputKey: String? = null

    /**
     * Returns the first argument while the view reports Chinese, or when there is no view yet;
     * otherwise the second argument passed through LocalizedStrings.translate.
     */
    fun localize(zh: String, ja: String): String = if (keyboardView?.getLangZh() ?: true) zh else LocalizedStrings.translate(ja)

    /**
     * Writes usage history only when it is marked dirty, writing a temporary file and then
     * renaming it over usage.tsv; any failure is swallowed.
     */
    fun saveUsage() {
        if (!state.composer.history.dirty) return
        val tmp = File(filesDir, "usage.tsv.tmp")
        kotlin.runCatching {
            tmp.bufferedWriter().use { state.composer.history.save(it) }
            tmp.renameTo(File(filesDir, "usage.tsv"))
        }
    }

    /**
     * Loads the controller's data once per service instance, before any input view exists.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        prefs.registerOnSharedPreferenceChangeListener(prefListener)
        state.apply {
            // Order matters: the composer is built from the syllable table, and saved usage
            // history replaces the composer's history only after the composer exists.
            layout = JSONObject(assets.open("layout.json").bufferedReader().use { it.readText() }).run(::PredictionEngine)
            table = assets.open("ja_syllables.txt").bufferedReader().useLines { PinyinDictionary(it) }
            composer = PinyinComposer(table)
            // Either lexicon stays null if its asset is missing or fails to parse, instead of
            // failing creation.
            englishLexicon = runCatching { readDictionary(assets.open("en_words.txt").bufferedReader()) }.getOrNull()
            kanaIndex = runCatching { readBigrams(assets.open("ja_conv.tsv").bufferedReader()) }.getOrNull()
            // Each line of usage.tsv feeds the history; if reading fails partway, the composer
            // keeps its previous history.
            File(filesDir, "usage.tsv").takeIf { it.exists() }?.let { kotlin.runCatching { val usage = UsageHistory(); it.bufferedReader().forEachLine { line -> usage.loadLine(line) }; composer.history = usage } }
        }
        rateCache = loadRates()
        // Decodes the saved share QR image only if the file exists, with failures swallowed.
        kotlin.runCatching { File(filesDir, "share.png").takeIf { it.exists() }?.let { keyboardView?.setShareQr(BitmapFactory.decodeFile(it.absolutePath)) } }

        // shutdown lets the one queued task finish and then lets the executor's thread end, so no
        // thread stays behind.
        Executors.newSingleThreadExecutor().also { it.execute(BackgroundTask(this, 1)) }.shutdown()
    }

    /**
     * Hands the current ad list to the view only when its texts or image flags changed since the
     * last call.
     */
    fun refreshAds() {
        val local = keyboardView ?: return
        File(filesDir, "admedia").mkdirs()
        // The fingerprint joins the ad texts with a control character, hashes the result, folds in
        // each item's image flag with factor 31, and scales by 1000003; equal lists give equal
        // keys.
        var hash = adItems.joinToString("\u0001") { it.text }.hashCode().toLong()
        for (item in adItems) hash = hash * 31 + item.hasImage.hashCode()
        val key = hash * 1000003L
        if (key == lastCarouselKey) return
        lastCarouselKey = key
        // The text-to-item cache is rebuilt from scratch, so ads that dropped out of the list no
        // longer resolve.
        cache.clear()
        local.setAdCarousel(adItems.map { it })
        for (item in adItems) if (item.hasImage) cache[item.text] = item
        local.invalidate()
    }

    /**
     * Does nothing until the privacy preference is accepted. The request blocks for up to 8
     * seconds to connect and 8 to read; any network or parse failure is swallowed and nothing is
     * posted.
     */
    fun checkForUpdate() {
        if (!prefs.getBoolean("privacyAccepted", false)) return
        kotlin.runCatching {
            val url = updateUrl()
            val conn = URL(url).openConnection()
            conn.connectTimeout = 8000; conn.readTimeout = 8000
            val json = conn.getInputStream().bufferedReader().use { it.readText() }
            val info = parseUpdateInfo(JSONObject(json))
            // The parsed info is handed to the main looper rather than applied on the calling
            // thread.
            Handler(mainLooper).post(DispatchRunnable(this, info, 1))
        }
    }

    /**
     * Reads rates.json, which holds a "rates" object of per-currency doubles, a "base" string and
     * a "t" long; any missing key or parse error gives null.
     */
    fun loadRates(): CachedMap? = kotlin.runCatching {
        val txt = File(filesDir, "rates.json").readText()
        val j = JSONObject(txt); val o = j.getJSONObject("rates")
        val map = o.keys().asSequence().associateWith { o.getDouble(it) }.toMutableMap()
        // CNY is always present at 1.0, so conversions can pivot through it.
        map["CNY"] = 1.0
        // A USD rate of 1.0 or more, or no USD entry at all since that counts as 0.0, is not
        // accepted only in the first case: at 1.0 or above the file is deleted and null returned.
        if ((map["USD"] ?: 0.0) >= 1.0) { File(filesDir, "rates.json").delete(); null }
        else CachedMap(j.getString("base"), map, j.getLong("t"))
    }.getOrNull()

    /**
     * The dictionary format version from dict.ver, defaulting to 2 when the file is absent or not
     * an integer.
     */
    @JvmName("dictFormatVersion")
    fun readDictVersion(): Int {
        val f = File(filesDir, "dict.ver")
        return if (f.exists()) f.readText().trim().toIntOrNull() ?: 2 else 2
    }

    /**
     * Builds a prefix trie from dict.tsv, using the syllable table's initialOf to key entries, so
     * the table must already be loaded by onCreate.
     */
    @JvmName("loadBuiltinLexicon")
    fun loadInitialDict(): PrefixTrie = buildDictionary(assets.open("dict.tsv").bufferedReader(), state.table::initialOf)

    /**
     * Chooses at most one replacement card from the 48 characters before the cursor, trying an
     * arithmetic expression first, then a unit quantity, then a decimal amount for Chinese capital
     * numerals.
     */
    fun updateSuggestions() {
        val view = keyboardView ?: return
        // A failing or absent input connection gives null text, which every finder below must
        // accept.
        val before = kotlin.runCatching { currentInputConnection?.getTextBeforeCursor(48, 0) }.getOrNull()
        // Retries loading the rate file each time it is still null, so a fetch saved since
        // creation gets picked up.
        if (rateCache == null) rateCache = loadRates()
        val rates = rateCache

        // Shows × and ÷ to the user but parses them as * and /.
        var card = UnitConverter.findExpression(before)?.let { e ->
            val expr = e.expr.replace('×', '*').replace('÷', '/')
            val parser = ExpressionParser(expr)
            // A result counts only if the parser consumed the whole expression and the value is
            // finite, so "1/0" or trailing junk yields no card.
            parser.parseExpression()?.takeIf { parser.peekChar() == null && !it.isInfinite() && !it.isNaN() }
                ?.let { result -> Card(CardKind.CALC, "计算", listOf(Row("${e.expr} = ${UnitConverter.formatNumber(result)}", UnitConverter.formatNumber(result), e.rawLen))) }
        }
        // Reached only when no expression card was made.
        if (card == null) {
            UnitConverter.findQuantity(before)?.let { m ->
                val def = UnitConverter.UNITS[m.unit]
                if (def != null) {
                    val value = m.value; val rawLen = m.rawLen
                    val rows: List<Row>; var sub: String?
                    when (def.kind) {
                        "temp", "tempK" -> {
                            // Brings the input to Celsius first; for the third unit this subtracts
                            // 273.15. For example 212 in the Fahrenheit unit gives c = 100, then f
                            // = 212 and k = 373.15.
                            val c = when (m.unit) {
                                "\u2103" -> value
                                "\u2109" -> (value - 32) * 5 / 9
                                else -> value - 273.15
                            }
                            // Each row lists the two units other than the input unit and deletes
                            // the typed quantity when chosen.
                            val f = c * 9 / 5 + 32; val k = c + 273.15
                            rows = when (m.unit) {
                                "\u2103" -> listOf(UnitConverter.formatPair("\u2109", f), UnitConverter.formatPair("K", k))
                                "\u2109" -> listOf(UnitConverter.formatPair("\u2103", c), UnitConverter.formatPair("K", k))
                                else -> listOf(UnitConverter.formatPair("\u2103", c), UnitConverter.formatPair("\u2109", f))
                            }.map { it.copy(deleteBefore = rawLen) }; sub = null
                        }
                        "cur" -> if (rates == null) { sub = "汇率获取中…"; rows = listOf(Row("汇率获取中…", "", 0)) }
                            else {
                                // An unknown currency ends this branch with no card. Rates are
                                // units per CNY, so 100 in a currency priced 0.14 per CNY is about
                                // 714.29 CNY, then multiplied by each target's rate.
                                val cnyPrice = rates.values[m.unit.uppercase()] ?: return@let; val amount = value / cnyPrice
                                rows = (UnitConverter.UNIT_RELATIONS[m.unit] ?: emptyList()).mapNotNull { to ->
                                    val toRate = rates.values[to.uppercase()] ?: return@mapNotNull null; val toAmount = amount * toRate
                                    Row(UnitConverter.formatNumber(value) + " ${m.unit.uppercase()} ≈ ${UnitConverter.formatNumber(toAmount)} ${to.uppercase()}", UnitConverter.formatNumber(toAmount) + " ${to.uppercase()}", 0)
                                }.map { it.copy(deleteBefore = rawLen) }
                                // When rates are missing, a single placeholder row with nothing to
                                // insert and nothing to delete is shown instead.
                                sub = "汇率 "
                            }
                        else -> {
                            // Converts through the kind's base: for example 2 of a unit with
                            // factor 1000 into a target with factor 1 gives 2000. Only related
                            // units of the same kind are used, at most four.
                            val base = value * def.factor; val fromSymbol = def.symbol
                            rows = (UnitConverter.UNIT_RELATIONS[fromSymbol] ?: emptyList()).mapNotNull { UnitConverter.UNITS[it] }.filter { it.kind == def.kind }.take(4).map { to ->
                                val toValue = base / to.factor
                                Row(UnitConverter.formatNumber(value) + " $fromSymbol ≈ ${UnitConverter.formatNumber(toValue)} ${to.symbol}", UnitConverter.formatNumber(toValue) + " " + to.symbol, 0)
                            }.map { it.copy(deleteBefore = rawLen) }; sub = null
                        }
                    }
                    // An empty row list leaves the card null, so a later check may still produce
                    // one.
                    if (rows.isNotEmpty()) card = Card(CardKind.CONVERT, if (sub != null) "换算 · $sub" else "换算", rows.take(4))
                }
            }
        }
        // Scans backwards over trailing spaces, then over digits and dots, to find a number at the
        // end of the text.
        if (card == null && before != null) {
            var end = before.length; while (end > 0 && before[end - 1] == ' ') end--
            var i = end; while (i > 0 && (before[i - 1].isDigit() || before[i - 1] == '.')) i--
            val amountValue = if (i != end && !(i > 0 && before[i - 1].isLetterOrDigit())) {
                // The number must not directly follow a letter, and must parse to a value from
                // 0.001 up to 9.99999E15; rawLen covers the trailing spaces too, so choosing the
                // row also deletes them.
                val raw = before.subSequence(i, end).toString()
                raw.toDoubleOrNull()?.takeIf { it in 0.001..9.99999E15 }?.let { MeasuredValue(it, "", raw, before.length - i) }
            } else null
            // Only a number containing a dot qualifies, so "12" makes no card but "12.5" does.
            amountValue?.takeIf { it.raw.contains('.') }?.let { m ->
                val out = if (m.value.isFinite() && !(m.value < 0.0) && !(m.value >= 1E16)) {
                    // Rounds to whole cents and splits into yuan, tenths digit (jiao) and
                    // hundredths digit (fenOnly); for example 1005.3 gives cents 100530, yuan
                    // 1005, jiao 3, fenOnly 0.
                    val cents = Math.round(m.value * 100); val yuan = cents / 100; val fen = cents % 100; val jiao = (fen / 10).toInt(); val fenOnly = (cents % 10).toInt()
                    val sections: MutableList<Int> = arrayListOf()
                    // Splits yuan into base-10000 sections, lowest first; 1005 is one section
                    // [1005], and 120000 is [2000, 12].
                    var remaining = yuan; while (remaining > 0) { sections.add((remaining % 10000).toInt()); remaining /= 10000L }
                    // A yuan part of zero writes a single zero character before the yuan mark.
                    val sb = StringBuilder(); if (sections.isEmpty()) sb.append('零')
                    // The highest section is never zero, so text is still empty there and the
                    // sections[section + 1] lookup only runs for lower sections.
                    for (section in sections.indices.reversed()) { val v = sections[section]; if (v == 0) continue
                        // A '零' is added before a section under 1000 when text already precedes
                        // it, unless the text already ends in '零'.
                        // It is also added before a section that follows an all-zero section.
                        if (sb.isNotEmpty() && (v < 1000 || sections[section + 1] == 0) && sb.last() != '零') sb.append('零')
                        // need records a skipped zero digit with higher digits above it, so one
                        // zero character goes before the next non-zero digit; 1005 writes digit 1
                        // with the thousands unit, one zero character, then digit 5 with the ones
                        // unit.
                        var need = false
                        for (pow in 3 downTo 0) {
                            var place = 1; repeat(pow) { place *= 10 }
                            val d = v / place % 10
                            if (d == 0) { if (v / place > 0) { need = true } }
                            else { if (need) { sb.append('零'); need = false }; sb.append(UnitConverter.CHINESE_DIGITS[d]); sb.append(UnitConverter.CHINESE_UNITS[pow]) }
                        }
                        // Each section ends with its large unit chosen by section index.
                        sb.append(UnitConverter.CHINESE_LARGE_UNITS[section])
                    }; sb.append('元')
                    // With no jiao or fen the amount ends with '整'. Otherwise jiao is written, or
                    // a zero character if it is zero, and fen follows only if non-zero, so 1005.3
                    // ends with 元, digit 3 and 角.
                    if (jiao == 0 && fenOnly == 0) sb.append('整')
                    else { if (jiao > 0) { sb.append(UnitConverter.CHINESE_DIGITS[jiao]); sb.append('角') } else sb.append('零')
                        if (fenOnly > 0) { sb.append(UnitConverter.CHINESE_DIGITS[fenOnly]); sb.append('分') } }
                    sb.toString()
                } else null
                // The amount card replaces the typed number, including the trailing spaces counted
                // in rawLen.
                card = out?.let { Card(CardKind.AMOUNT, "大写金额", listOf(Row(it, it, m.rawLen))) }
            }
        }

        // Caps every card at five rows.
        card = card?.let { val maxRows = 5; Card(it.kind, it.title, it.rows.take(maxRows)) }

        card?.let { best ->
            if (best.rows.isNotEmpty()) {
                // Each row becomes a suggestion whose key is a ReplaceRule: insert this text after
                // deleting deleteBefore characters.
                val fresh = best.rows.map { row -> Label(ReplaceRule(row.insert, row.deleteBefore), row.label, "") }
                // Card suggestions go first, and the previous ReplaceRule suggestions are dropped
                // so they never pile up.
                view.setSuggestions(fresh + view.suggestions.filter { it.key !is ReplaceRule })
                view.invalidate()
            }
        } ?: run {
            // With no card, stale replacement suggestions are removed, and the view redraws only
            // if something was removed.
            if (view.suggestions.any { it.key is ReplaceRule }) {
                view.setSuggestions(view.suggestions.filter { it.key !is ReplaceRule })
                view.invalidate()
            }
        }

        // Matches again only to decide whether a currency quantity is being typed and a rate fetch
        // is needed.
        val refreshMatch = UnitConverter.findExpression(before) ?:
            UnitConverter.findQuantity(before)
        (refreshMatch as? MeasuredValue)?.let { m ->
            if (UnitConverter.UNITS[m.unit]?.kind == "cur") {
                if (!ratesFetching && prefs.getBoolean("privacyAccepted", false)) {
                    // The cache counts as fresh when less than 6 × 3,600,000 ms, six hours,
                    // separate the clock from its expiry value; a null cache is never fresh.
                    val r = rateCache; val fresh = r != null && System.currentTimeMillis() - r.expiry < 6 * 3_600_000L
                    // The flag is raised before the task is queued so repeated calls during the
                    // fetch do not start more.
                    if (!fresh) { ratesFetching = true; Executors.newSingleThreadExecutor().also { it.execute(BackgroundTask(this, 3)) }.shutdown() }
                }
            }
        }
    }

    /**
     * The first item of the primary clip as text, or null when the clip is empty, absent or
     * reading it throws.
     */
    override fun clipboardText(): CharSequence? = kotlin.runCatching {
        (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
            ?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(this)
    }.getOrNull()

    fun showImePicker() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showInputMethodPicker()
    }

    /** Redraws the keyboard; safe from a worker thread. */
    fun refreshView() {
        keyboardView?.postInvalidate()
    }

    /** Runs on the main looper once fetched rates are saved, so the currency card shows them. */
    fun onRatesLoaded() {
        updateSuggestions()
    }

    /** The controller's settings key opens the keyboard's settings overlay. */
    override fun openSettings() {
        keyboardView?.openSettings()
    }

    /** The controller's switch key moves to the next input method. */
    override fun switchToNextIme() {
        switchToNextInputMethod(false)
    }

    /**
     * Builds a new keyboard view from stored preferences, connects every callback, and makes it
     * the controller's current view.
     */
    override fun onCreateInputView(): View {
        val v = ImeKeyboardView(this)
        v.setListener(PredictionEngine(this))
        v.setLeftHanded(prefs.getBoolean("left", false))
        // A stored language that the view does not offer falls back to "ja".
        v.setLang(prefs.getString("lang", null)?.takeIf { it in v.getLanguages().map { language -> language.first } } ?: "ja")
        v.setOnLangChanged(ImeActions(this, 15))
        v.setScaleFactor(prefs.getFloat("scale", 0.8f))

        v.setLayoutMode(1)
        // In the fan-circle layout without a stored "scaleU", the older "scaleX" value is used
        // unless "scaleY" holds a value other than 1.
        val scaleKey = if (v.getFanCircle() && !prefs.contains("scaleU")) {
            if (!prefs.contains("scaleY") || prefs.getFloat("scaleY", 1f) == 1f) "scaleX" else "scaleY"
        } else "scaleU"
        v.setScaleU(prefs.getFloat(scaleKey, 1f))
        v.setOnScaleChanged(ImeActions(this, 16))
        v.setOnScaleUChanged(ImeActions(this, 17))
        v.setSoundOn(prefs.getBoolean("soundOn", false))
        v.setSoundStyle(prefs.getInt("soundStyle", 0))
        v.setOnSoundChanged(ImeActions(this, 18))
        v.setOnFanShapeChanged(ImeActions(this, 19))
        v.setEnQwerty(prefs.getBoolean("enQwerty", false))
        v.setOnEnOrderChanged(ImeActions(this, 20))
        v.setOnLayoutChanged(ImeActions(this, 21))
        v.setPromotionsEnabled(prefs.getBoolean("promotionsEnabled", true))
        v.setPromotionText(if (v.getPromotionsEnabled()) adItems.firstOrNull()?.text ?: "" else "")
        v.setOnPromotionsChanged(PromotionToggleTask(this, v, 0))
        v.setUpdateVersionName(updateInfo?.versionName)
        v.setMemos(MemoActivity.loadMemos(prefs))
        v.setOnMemo(ImeActions(this, 1))
        v.setOnUpdateClick(ImeActions(this, 2))
        v.setOnPromotionClick(ImeActions(this, 3))
        v.setOnAdClick(ImeActions(this, 4))
        // Fit scale is stored separately for landscape ("fitl") and portrait ("fitp"), chosen by
        // the current display size.
        val fitKey = if (resources.displayMetrics.run { widthPixels > heightPixels }) "fitl" else "fitp"
        v.setFitScale(prefs.getFloat(fitKey, 1f))
        v.setOnFitChanged(EntryLoader(this, fitKey, 1))
        v.setWinHEcho(prefs.getInt("winh", -1))
        v.setOnWinH(ImeActions(this, 5))
        v.setOffsetYN(prefs.getFloat("offY", 0f))
        v.setOffsetXN(prefs.getFloat("offX", 0f))
        v.setOnOffsetChanged(ImeActions(this, 6))
        v.setOnOffsetXChanged(ImeActions(this, 7))
        v.setOnHandChanged(ImeActions(this, 8))
        // Chain mode is read into the controller, and changes go back through ImeActions.
        state.chainPinyin = prefs.getBoolean("chain", false)
        state.onChainChanged = ImeActions(this, 9)
        // A stored scheme index out of range, or one not in the available set, falls back to FAN.
        v.setInputScheme(InputScheme.values().getOrElse(prefs.getInt("scheme", 0)) { InputScheme.FAN }.takeIf { it in InputScheme.available } ?: InputScheme.FAN)
        v.setOnSchemeChanged(ImeActions(this, 10))
        var ti = prefs.getInt("theme", 0)
        // One-time migration: theme indexes 0–18 are mapped through THEME_MIGRATION, and the
        // "thememig" flag keeps it from running twice.
        if (!prefs.getBoolean("thememig", false)) { if (ti in 0..18) ti = ImeKeyboardView.THEME_MIGRATION[ti]; prefs.edit().putInt("theme", ti).putBoolean("thememig", true).apply() }
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Counts the device as low-end if the system says so or total memory is at most 4 GiB;
        // that sets the default depth to 0 instead of 1.
        val lowEnd = am.isLowRamDevice || run { val mi = ActivityManager.MemoryInfo(); am.getMemoryInfo(mi); mi.totalMem <= 4L * 1024 * 1024 * 1024 }
        v.setDepthUser(prefs.getInt("depth", if (lowEnd) 0 else 1))
        v.setThemeIdx(ti)
        v.setOnThemeChanged(ImeActions(this, 11))
        v.setOnDepthChanged(ImeActions(this, 12))
        // Background index migrations in order: 9 becomes 99 once ("bgv2"), then 0–16 are remapped
        // once ("bgmig"), then 98 is replaced by the saved index, or -1 if that is also 98.
        var bi = if (prefs.contains("bgidx")) prefs.getInt("bgidx", -1) else -1
        if (bi == 9 && !prefs.getBoolean("bgv2", false)) { bi = 99; prefs.edit().putInt("bgidx", 99).putBoolean("bgv2", true).apply() }
        if (!prefs.getBoolean("bgmig", false)) { if (bi in 0..16) bi = ImeKeyboardView.BG_MIGRATION[bi]; prefs.edit().putInt("bgidx", bi).putBoolean("bgmig", true).apply() }
        if (bi == 98) { bi = prefs.getInt("bgsave", -1).takeIf { it != 98 } ?: -1; prefs.edit().putInt("bgidx", bi).apply() }
        v.setBgIdx(bi)
        v.setSavedBgIdx(prefs.getInt("bgsave", -1))
        v.setOnBgChanged(PromotionToggleTask(this, v, 1))
        v.setOnPickBackground(ImeActions(this, 13))
        v.setShareQr(File(filesDir, "share.png").takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.absolutePath) })
        v.setOnShareOpen(PromotionToggleTask(v, this))
        v.setOnShare(ImeActions(this, 14))
        v.setSugPos(BorderSide.RING)
        v.setNormalMode(v.getLayoutMode() == 2)
        v.setPanel(PanelType.PINYIN)
        keyboardView = v
        // A new view instance starts with an empty panel history.
        if (state.keyboardView !== v) (state.history.items as ArrayList<*>).clear()
        state.keyboardView = v
        // Suggestions are synced only after the controller points at the new view.
        state.syncSuggestions()
        refreshAds()
        return v
    }

    /**
     * Pending expand actions are cleared before the platform handles the new editor.
     */
    override fun onStartInput(attribute: EditorInfo?, restarting: Boolean) { clearPending(); super.onStartInput(attribute, restarting)
        // Builds an identity from package, field id, field name and input type; an input type of 0
        // gives no identity.
        val inputKey = attribute?.takeIf { it.inputType != 0 }?.let { "${it.packageName}:${it.fieldId}:${it.fieldName}:${it.inputType}" }
        // Composition is reset only for a field that differs from the last one and is not a
        // restart, so returning to the same field keeps it.
        if (inputKey != null && !restarting && inputKey != lastInputKey) {
            state.composer.reset()
            state.cancelComposition()
            state.composing.clear()
            state.candidates = emptyList()
            state.pinyinCandidates = emptyList()
            state.selectedCandidate = null
            state.sentenceSuggestions = emptyList()
            state.pendingSentence = null
            state.lastCommitText = ""
            state.lastCommitTime = 0L
        }
        // An editor with no identity leaves the last identity in place.
        if (inputKey != null) lastInputKey = inputKey
        state.syncSuggestions()
    }

    /**
     * Moves usage counts gathered since the last showing into the main counts before the view
     * appears; for example pending 2 plus stored 3 for a token gives 5.
     */
    override fun onStartInputView(info: EditorInfo?, restarting: Boolean) { clearPending(); super.onStartInputView(info, restarting)
        val history = state.composer.history
        val pending = history.pending
        for ((key, map) in pending) { val dest = history.counts.getOrPut(key) { HashMap() }
            for ((token, count) in map) dest[token] = (dest[token] ?: 0) + count }
        pending.clear()
        keyboardView?.let { view ->
            view.setHintIdx(prefs.getInt("tip", 0))
            prefs.edit().putInt("tip", view.getHintIdx() + 1).apply()
            view.setMemos(MemoActivity.loadMemos(prefs))
            view.invalidate()
        }
        refreshAds()
        updateSuggestions()
    }

    override fun onUpdateSelection(oldSelStart: Int, oldSelEnd: Int, newSelStart: Int, newSelEnd: Int, candStart: Int, candEnd: Int) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candStart, candEnd)
        // A selection change right after our own commit is not a cursor move by the user
        val recentCommit = candStart < 0 && System.currentTimeMillis() - state.lastCommitTime < 500L
        // Composition is dropped only when it exists, the selection really moved, and the move is
        // not the echo of a commit within the last 500 ms.
        if (state.hasComposition() && !recentCommit && (oldSelStart != newSelStart || oldSelEnd != newSelEnd)) {
            state.composer.reset()
            state.cancelComposition()
            state.composing.clear()
            state.candidates = emptyList()
            state.pinyinCandidates = emptyList()
            state.selectedCandidate = null
            state.sentenceSuggestions = emptyList()
            state.pendingSentence = null
            state.lastCommitText = ""
            state.lastCommitTime = 0L
        }
        // In the initial phase sentence suggestions are cleared; otherwise the pinyin preview is
        // rebuilt for the current cursor.
        if (state.composer.getInputMode() == InputPhase.INITIAL) { state.sentenceSuggestions = emptyList(); state.syncSuggestions() } else { state.refreshPinyinPreview() }
        updateSuggestions()
    }

    override fun onEvaluateFullscreenMode(): Boolean = false

    /**
     * When expanded, reports the covered area as at most the lower half of the screen.
     */
    override fun onComputeInsets(outInsets: InputMethodService.Insets) { super.onComputeInsets(outInsets)
        if (expanded) {
            val decorH = window.window?.decorView?.height ?: 0
            // lift is the decor height minus half the screen height; with a 2000 px decor and a
            // 2400 px screen, lift is 800 and the reported covered height is 1200.
            val lift = decorH - resources.displayMetrics.heightPixels / 2
            outInsets.contentTopInsets = max(outInsets.contentTopInsets, lift)
            outInsets.visibleTopInsets = max(outInsets.visibleTopInsets, lift)
        }
    }

    /**
     * Clears pending work before the platform finishes the input, then saves usage history.
     */
    override fun onFinishInput() { clearPending(); super.onFinishInput(); saveUsage() }

    override fun onWindowHidden() { super.onWindowHidden(); clearPending() }

    /**
     * Takes Back only while the input view is shown, tracking the first press so onKeyUp can act
     * on release.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK || !isInputViewShown) return super.onKeyDown(keyCode, event)
        if (event.repeatCount == 0) event.startTracking()
        return true
    }

    /**
     * Acts only on a tracked, non-cancelled Back release while the view is shown; everything else
     * goes to the default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean =
        if (keyCode != KeyEvent.KEYCODE_BACK || !event.isTracking || event.isCanceled || !isInputViewShown) super.onKeyUp(keyCode, event)
        else { expandOrHide(); true }

    fun expandOrHide() {
        val v = keyboardView
        // Hides the keyboard when there is no view, it is not shown, or it is no taller than half
        // the screen.
        if (v == null || !isInputViewShown || v.height <= resources.displayMetrics.heightPixels / 2) { requestHideSelf(0); return }
        // A second Back while expanded does nothing.
        if (expanded) return
        expanded = true; val ic = currentInputConnection
        // Requests a new layout so the insets change, then runs the delayed action 100 ms later
        // with the connection captured now; it is stored so clearPending can cancel it.
        val r = DispatchRunnable(this, ic, 2); pendingRunnable = r
        v.rootView.requestLayout(); v.postDelayed(r, 100)
    }

    /**
     * Unregisters the preference listener, cancels pending work and saves usage before the
     * platform tears the service down.
     */
    override fun onDestroy() { prefs.unregisterOnSharedPreferenceChangeListener(prefListener); clearPending(); saveUsage(); cache.clear(); if (instance === this) instance = null; super.onDestroy() }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // From the background trim level upward, drops every cached drawable, bitmap, text, glyph,
        // path, shader and frame in the view and redraws, so they are rebuilt on demand.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            keyboardView?.let { v ->
                v.keyDrawables.fill(null)
                v.cachedBackground = null
                v.cachedForeground = null
                v.cachedBackgroundTime = 0L
                v.iconBitmaps.clear()
                v.labelBitmaps.clear()
                v.bitmapCache.evictAll()
                v.textCache.evictAll()
                v.glyphCache.evictAll()
                v.pathCache.evictAll()
                v.shaderCache.evictAll()
                v.gradientCache.evictAll()
                v.cachedFrame = null
                v.invalidate()
            }
            // At the moderate level or above, a collection is also requested.
            if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) System.gc()
        }
    }

    /**
     * Removes any pending expand action, leaves expanded mode, and requests a layout so
     * onComputeInsets reports the normal insets again.
     */
    fun clearPending() { pendingRunnable?.let { keyboardView?.removeCallbacks(it) }; pendingRunnable = null; expanded = false; keyboardView?.rootView?.requestLayout() }
}
