/*
 * The whole keyboard is produced by one pass, frame, which works out the geometry in layout units,
 * draws every part and records hit targets and gesture regions in draw order. onDraw runs it on
 * the real canvas; touch handling and getHits run it again on a 1x1 scratch canvas, so the lists
 * match the current state before any lookup. A touch is classed at down by zoneAt and findHit,
 * then hold, drag and lift turn it into a resize, a move, a page turn, a ring scrub, a photo crop
 * change or a key. Keys go to the listener through emit, the view's own rows through act, and
 * settings changed here are reported through the callbacks the service sets.
 */
package app.calc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;

import com.drabero.fanyun.AnniversaryActivity;
import com.drabero.fanyun.HelpActivity;
import com.drabero.fanyun.PhrasesActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

/**
 * The fan keyboard: rings of keys pivoting at a bottom corner (mirrored when left-handed), the hub,
 * the candidate ring outermost, a side column and a bottom row of function keys, the preview line,
 * the date card, tips and the settings overlay. It draws what InputController writes into it and
 * sends the keys the user picks to its SelectionListener. Java getters and setters, so that Java
 * callers use setX/getX and Kotlin callers property syntax.
 */
public final class ImeKeyboardView extends View implements FanKeyboardView {
    public static final List<String> QUICK_EMOJIS = CollectionsKt.listOf("😂", "👍", "❤️", "🙏", "😊", "🎉", "😭", "🤔");
    public static final List<String> PUNCTUATION = CollectionsKt.listOf("，", "。", "？", "！", "、", "；", "：", "“", "”", "‘", "’",
            "（", "）", "《", "》", "…", "—", "·", "～", "@", "#", "%", "&", "*", "-", "+", "=", "/", "_", "|", "<", ">",
            "[", "]", "{", "}", "^", "$", "¥", "€", ",", "?", "!", ";", ":", "\"", "(", ")", ".", "'");
    /** Punctuation the hubs already give ("." on 123, "'" on the English board): counted, not shown again on the panel. */
    public static final Collection<String> HIDDEN_PUNCTUATION = CollectionsKt.listOf(".", "'");
    public static final List<String> EMOJIS = CollectionsKt.listOf("😀", "😂", "🤣", "😊", "😍", "😘", "😎", "🤔",
            "😅", "😭", "😡", "😱", "😴", "🙄", "😏", "🥺", "👍", "👎", "👏", "🙏", "💪", "👌", "✌️", "🤝",
            "❤️", "💔", "🔥", "✨", "🎉", "🌹", "🍺", "☕", "🌙", "☀️", "⭐", "🌈", "🐶", "🐱", "🐼", "🐷",
            "🍎", "🍉", "🍰", "🎂", "🎁", "💰", "📷", "✅");
    public static final List<String> SYMBOL_CANDIDATES = CollectionsKt.listOf("★", "☆", "✓", "✔", "✗", "→", "←", "↑", "↓",
            "※", "§", "°", "℃", "±", "×", "÷", "≈", "≠", "≤", "≥", "∞", "√", "π", "Ω", "♪", "♥", "◆", "○", "●", "□", "■", "△");
    /** Old theme numbers 0..18 to the current ones; the numbers no theme uses any more go to their neighbour. */
    public static final int[] THEME_MIGRATION = {0, 1, 2, 3, 4, 6, 6, 7, 9, 9, 10, 11, 13, 13, 15, 15, 16, 17, 18};
    /** Old background numbers 0..16 to the current ones; old 9 was the photo. */
    public static final int[] BG_MIGRATION = {0, 1, 2, 3, 4, 5, 6, 7, 8, 99, 10, 11, 12, 13, 14, 15, 16};

    // --- settings the service sets, with the callbacks it wires ---
    private SelectionListener listener;
    /**
     * Mirrors the whole fan: frame puts the pivot cx at x 0 instead of the right edge, and px, arc
     * and angleAt flip their sign on it.
     */
    private boolean leftHanded;
    /**
     * getLanguages offers "ja" and "zh"; tr gives the Chinese text only for "zh", and every other
     * code, "ja" included, gets the English text through LocalizedStrings.translate.
     */
    private String lang = "ja";
    /**
     * Set by the resize gesture, which keeps it in 0.5..1.5; multiplied with density, scaleU and
     * fitScale into s.
     */
    private float scaleFactor = 0.8f;
    /**
     * Changed by shrink and enlarge in factor-1.1 steps, kept in 0.6..1.6.
     */
    private float scaleU = 1f;
    /**
     * Below 1 when the keyboard would exceed 60% of the screen height; onMeasure computes it.
     */
    private float fitScale = 1f;
    private int layoutMode;
    /**
     * The circle keeps the horizontal stretch kx at 1, the fan shape widens it; the constructor
     * reads it from the fanShape preference.
     */
    private boolean fanCircle;
    private boolean soundOn;
    /**
     * Indexes soundIds, so the styles are 0 and 1; A_SOUND cycles off, style 0, style 1, off.
     */
    private int soundStyle;
    private boolean enQwerty;
    private InputScheme inputScheme = InputScheme.FAN;
    /**
     * Gives the palette's hue in 47° steps, and its membership in ImePrefs.DARK_TAG_IDS picks the
     * dark colours.
     */
    private int themeIdx;
    /**
     * Any value above 0 shades keys top to bottom and gives the candidate ring a radial gradient.
     */
    private int depthUser;
    /**
     * -1 is the plain theme colour, 0..25 built-in pictures, 26 the daily landscape and 99 the
     * photo; any value but -1 also makes keys and the ring slightly see-through.
     */
    private int bgIdx = -1;
    /**
     * Set together with bgIdx by the A_BG cycle; read back through getSavedBgIdx.
     */
    private int savedBgIdx = -1;
    /**
     * The last height sent to onWinH, so the callback fires only on a real change; -1 makes the
     * first size always report.
     */
    private int winHEcho = -1;
    /**
     * Lift of the keys above the view's bottom, as a fraction of screen height, 0..0.5 from the
     * move gesture; it adds to the measured height, so the view grows by the same amount the keys
     * rise.
     */
    private float offsetYN;
    /**
     * Sideways shift as a fraction of the view width, -0.5..0.5; it moves only tx.offsetX and
     * leaves the measured size alone.
     */
    private float offsetXN;
    private boolean promotionsEnabled = true;
    private String promotionText = "";
    /**
     * When non-empty its item text replaces promotionText, and a tap on the promotion may open
     * that item's url.
     */
    private List<AdItem> adCarousel = new ArrayList<>();
    /**
     * Non-null adds the update line beside the fan and the Update cell to the settings grid.
     */
    private String updateVersionName;
    /**
     * Shown one at a time on the date card, picked by hintIdx, only when no anniversary falls
     * today.
     */
    private List<String> memos = new ArrayList<>();
    /**
     * Null until the service sets it; the share overlay shows a loading message in its place
     * meanwhile.
     */
    private Bitmap shareQr;
    /**
     * Decides what the bottom row's toggle offers: from TOKEN it offers PINYIN, from any other
     * panel TOKEN, and swipe treats PINYIN specially.
     */
    private PanelType panel = PanelType.PINYIN;
    /**
     * One counter picks the memo, the carousel item and the tip, each modulo its own list size
     * through floorMod, so a negative value still lands in range.
     */
    private int hintIdx;
    /**
     * Each stays null until the service sets it; every call site here checks for null, so an unset
     * callback just skips that report.
     */
    private Function1 onLangChanged, onScaleChanged, onScaleUChanged, onFanShapeChanged, onEnOrderChanged,
            onPromotionsChanged, onAdClick, onFitChanged, onWinH, onOffsetChanged, onOffsetXChanged, onHandChanged,
            onSchemeChanged, onThemeChanged, onDepthChanged, onBgChanged;
    private Function2 onSoundChanged;
    private Function0 onMemo, onUpdateClick, onPromotionClick, onPickBackground, onShareOpen, onShare;

    // --- state the controller writes ---
    private List<Label> suggestions = new ArrayList<>();
    /**
     * What the hub emits; null draws the hub with no hit, and DefaultKey.INSTANCE with empty
     * hubText draws ✕.
     */
    private ImeKey hubKey;
    private String hubText = "";
    /**
     * Punctuation or emoji keys; fanPages cuts them into pages of GeometryUtils.sizeTotal keys
     * when neither pageRings nor finalGroups is set.
     */
    private List<Label> gridKeys = new ArrayList<>();
    private List<Label> pageKeys = new ArrayList<>();
    /**
     * When set it is the fan's only page and wins over finalGroups and gridKeys.
     */
    private List<List<Label>> pageRings;
    private List<List<Label>> finalGroups;
    /**
     * Ring sizes for the flattened finals, outermost first; finals beyond their sum go into one
     * more ring.
     */
    private int[] finalsCounts = new int[0];
    /**
     * True draws finalGroups as given, one group per ring, without cutting them by finalsCounts.
     */
    private boolean finalsOnePerRing;
    /**
     * A vowel's position here picks its colour in vowelPaints; v stands for ü.
     */
    private String finalsVowelOrder = "aeiouv";
    private boolean innerRadial;
    private boolean fanPaged;
    /**
     * Clamped into the page count at each drawFan, so a value left over after the pages shrink
     * shows the last page.
     */
    private int fanPage;
    private List<Label> extRing = new ArrayList<>();
    private List<Label> candidates = new ArrayList<>();
    /**
     * The composition, drawn underlined in the accent colour right after the editor text.
     */
    private String preedit = "";
    private String preeditSyllable = "";
    /**
     * Editor text shown dimmed in the preview line; drawPreview cuts it from the front to leave
     * room for preedit.
     */
    private String editorPreview = "";
    private boolean hasEditorText;
    /**
     * 0 off, 1 shift, 2 caps lock: the side column lights shift for any nonzero value and shows ⇪
     * for 2.
     */
    private int capsMode;
    private boolean chainPinyin;
    /**
     * Swaps the side column's last key from ENTER to SEND, labelled in the current language.
     */
    private boolean enterSends;

    // --- caches the service drops on low memory ---
    public final Bitmap[] keyDrawables = new Bitmap[4];
    /**
     * Picture for the signature in bgSig; setBgIdx nulls it to force a new render.
     */
    public Bitmap cachedBackground;
    public Bitmap cachedForeground;
    /**
     * The stamp the cached picture was built for: photo file time, day key for 26, or 0.
     */
    public long cachedBackgroundTime;
    public final HashMap<String, Bitmap> iconBitmaps = new HashMap<>();
    public final HashMap<String, Bitmap> labelBitmaps = new HashMap<>();
    /**
     * Decoded photos keyed by path and modification time, so a replaced file gets a new key; room
     * for two entries.
     */
    public final LruCache<String, Bitmap> bitmapCache = new LruCache<>(2);
    /**
     * Pixel width of each string at text size 100; width scales it to any size.
     */
    public final LruCache<String, Float> textCache = new LruCache<>(512);
    public final LruCache<String, Boolean> glyphCache = new LruCache<>(256);
    /**
     * Band paths keyed by pivot, radii, hand and angles; bands drawn with no gap are not cached.
     */
    public final LruCache<BandPathKey, Path> pathCache = new LruCache<>(256);
    public final LruCache<DialShaderKey, Shader> shaderCache = new LruCache<>(64);
    public final LruCache<SuggestionTrackKey, Shader> gradientCache = new LruCache<>(8);
    /**
     * Used only through photoCrop, which creates it on first use; its offsetX and scale are the
     * photo's crop.
     */
    public CachedPicture cachedFrame;

    // --- fields the helper classes read ---
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint correctionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Page-turn state: turnPage sets all but animTarget to 0, and drawKeyRing multiplies key alpha
     * by animValue, so at 0 the new page's keys are invisible.
     */
    public float animStart, animTarget = 1f, animProgress = 1f, animValue = 1f;
    /**
     * While true, lifting off DELETE emits no extra delete.
     */
    public boolean repeating;
    public long hintChangedAt;
    /**
     * Tips change every hintInterval ms, 12 s; tipTask is first posted that long after attach.
     */
    public long hintInterval = 12000L;
    /**
     * Arc length in units along the current ring's mid circle, stored by drawKeyRing before it
     * sizes the labels; example: mid radius 180 → 180·π/2 ≈ 282.7.
     */
    public float boundScale = 1f;
    /**
     * Created lazily by loadSounds; once non-null the click WAV files have already been written.
     */
    public SoundPool soundPool;
    public final Map<Integer, File> pendingSoundFiles = new HashMap<>();
    /**
     * Sample ids reported ready; click plays an id only when it is in this set.
     */
    public final Set<Integer> loadedSoundIds = new HashSet<>();
    public boolean playOnLoad;
    /**
     * When the chosen sample is not ready yet, click leaves its id here with playOnLoad set.
     */
    public Integer pendingSoundId;
    /**
     * True while the keyboard part of frame draws under an overlay; the hit lists take nothing
     * then, so only the overlay's buttons can be hit.
     */
    boolean frozen;

    // --- layout, in layout units (dp at scale 1); the fan pivots at the bottom corner of its area ---
    static final float PREVIEW_H = 24f, BOTTOM_H = 44f, HUB_R = 40f, FAN_R = 208f, RING_GAP = 3f, RING_W = 50f;
    /**
     * Worked: RING_OUT = 208 + 3 + 50 = 261, PIVOT_Y = 24 + 261 + 2 = 287 and CONTENT_H = 287 + 2
     * + 44 = 333 units.
     */
    static final float RING_OUT = FAN_R + RING_GAP + RING_W, PIVOT_Y = PREVIEW_H + RING_OUT + 2f, CONTENT_H = PIVOT_Y + 2f + BOTTOM_H;
    /**
     * SPAN is a quarter turn: angle 0 points from the pivot along the horizontal toward the open
     * side, π/2 straight up; GAP is the space kept round each key shape.
     */
    static final float SIDE_W = 58f, GAP = 1.5f, SPAN = (float) (Math.PI / 2);
    /**
     * Unit transform for the overlay buttons, whose bounds are already in px.
     */
    static final Transform IDENTITY = new Transform(0f, 0f, 1f, 1f);
    // view actions behind the hits that are not keys
    static final int A_LANG = 1, A_SCHEME = 2, A_ORDER = 3, A_HAND = 4, A_SHAPE = 5, A_THEME = 6, A_BG = 7, A_PHOTO = 8,
            A_DEPTH = 9, A_SOUND = 10, A_ADS = 11, A_MEMO = 12, A_PHRASES = 13, A_ANNIV = 14, A_HELP = 15, A_SHARE = 16,
            A_UPDATE = 17, A_SWITCH = 18, A_CLOSE = 19, A_SHARE_LINK = 20, A_BACK = 21, A_PROMO = 22;

    /** A hit that the view handles itself: a settings row, the date card, the update badge, the promotion. */
    static final class ViewKey extends ImeKey {
        /**
         * One of the A_ constants; act switches on it.
         */
        final int action;

        ViewKey(int action) {
            this.action = action;
        }
    }

    /** The hits of the current frame (keys, candidates, settings rows); see getHits. */
    final GuardedList hits = new GuardedList(this, 0);
    /** Zones for gestures (candidate ring, fan, side column, bottom row), with their kind in regionModes. */
    final GuardedList regions = new GuardedList(this, 1);
    /**
     * Parallel to regions: entry i is the mode of region i, so frame clears and appends both
     * together.
     */
    final ArrayList<PanelMode> regionModes = new ArrayList<>();
    /**
     * pageAnimator is posted by turnPage, repeatTask 400 ms after a down on DELETE, tipTask
     * hintInterval after attach.
     */
    final KeyboardAnimator pageAnimator = new KeyboardAnimator(this, 0);
    final KeyboardAnimator repeatTask = new KeyboardAnimator(this, 1);
    final KeyboardAnimator tipTask = new KeyboardAnimator(this, 2);
    /**
     * deferredTask is posted on attach and whenever sound is turned on; minuteTask is rescheduled
     * by every date card draw for the next minute boundary.
     */
    final ViewRefreshTask deferredTask = new ViewRefreshTask(this, 0);
    final ViewRefreshTask minuteTask = new ViewRefreshTask(this, 1);
    /**
     * Posted 450 ms after a down that is not on DELETE and not under an overlay; moving more than
     * 10 dp before then cancels it.
     */
    final Runnable holdTask = this::onHold;
    /**
     * Shared by every draw helper, which sets the shader, colour, alpha and size it needs; helpers
     * that switch text to LEFT or RIGHT set it back to CENTER before returning.
     */
    final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One copy of labelPaint per vowel position in finalsVowelOrder; palette recolours them.
     */
    final Paint[] vowelPaints = new Paint[6];
    /**
     * One sample id per click style; an id is 0 when writing its file failed.
     */
    final int[] soundIds = new int[2];
    final float density;
    /**
     * Frames run only to rebuild hits draw into a 1x1 bitmap that is never shown.
     */
    Canvas scratch;
    int overlay; // 0 none, 1 settings, 2 share
    /**
     * ringStart is the first candidate shown, ringFocus the one highlighted while scrubbing (-1
     * for none), ringVisible how many fitted in the last frame.
     */
    int ringStart, ringFocus = -1, ringVisible;
    /**
     * A key draws pressed only when both its key and its label match, so hits that share one key
     * object light separately.
     */
    ImeKey pressedKey;
    String pressedText;
    String bgSig;
    List<Anniversary> anniversaries = new ArrayList<>();
    /**
     * Starts at -1, unlike the preference's default 0, so the first nextAnniversary always reads
     * the file.
     */
    long anniversaryRevision = -1;
    // geometry of the current frame
    Transform tx = IDENTITY;
    /**
     * s is px per layout unit vertically; unitsW is the view width in horizontal units; cx, cy is
     * the pivot in units; colW the side column width after stretching.
     */
    float s = 1f, unitsW, cx, cy, colW;
    int bgColor, keyColor, fnColor, ringColor, textColor, dimColor, accentColor;
    // gesture
    final GestureState gesture = new GestureState();
    TouchHit downHit;
    /**
     * Down position in view and in screen coordinates; drags use the screen ones, which stay
     * steady while the view re-lays itself out under the finger.
     */
    float downX, downY, downRawX, downRawY, downAngle, pivotRawX, pivotRawY, startOffX, startOffY;
    /**
     * The ring scroll at down, which scrubbing adds its steps to.
     */
    int ringStartAtDown;
    boolean moved, held, photoGesture;
    /**
     * Time and place of the last lone tap on the blank side, for the double tap that swaps hands.
     */
    long lastBlankTap;
    float lastBlankX, lastBlankY;

    public ImeKeyboardView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        // Only the fan shape is read here; every other setting keeps its field default until the
        // service sets it.
        fanCircle = context.getSharedPreferences("ime", Context.MODE_PRIVATE).getBoolean("fanShape", false);
        // All three draw centred by default, and the vowel paints copied next inherit that.
        for (Paint p : new Paint[]{labelPaint, correctionPaint, text}) p.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < vowelPaints.length; i++) {
            vowelPaints[i] = new Paint(labelPaint);
        }
        correctionPaint.setFakeBoldText(true);
    }

    // ===== statics the helper classes call =====

    /** While frozen (the keyboard under the settings overlay) the hit lists take nothing. */
    public static boolean isFrozen(ImeKeyboardView view) {
        return view.frozen;
    }

    /** Width in px of the candidates at these indices laid out in a row. */
    public static float layoutRow(ImeKeyboardView view, float textWidth, Paint paint, float spacing, List<Integer> indices, float scale) {
        // Each candidate takes at least textWidth; example: widths 30 and 50 px, textWidth 40,
        // scale 1, spacing 10 → (40 + 10) + (50 + 10) = 110 px.
        float width = 0f;
        for (Integer i : indices) {
            width += Math.max(textWidth, paint.measureText(view.suggestions.get(i).text)) * scale + spacing;
        }
        return width;
    }

    public static float availableWidth(ImeKeyboardView view) {
        return view.getWidth();
    }

    /** Smallest text size (units) of a fan key label. */
    public static float loBound(ImeKeyboardView view, float count) {
        return 10f;
    }

    /** Largest text size (units) for a key with this much arc length. */
    public static float boundFor(float length) {
        // Example: arc length 40 → 16.8; 10 → 4.2, raised to 10; 100 → 42, capped at 24.
        return Math.max(10f, Math.min(24f, length * 0.42f));
    }

    /** Work kept off the constructor and the draw: the generated click sounds. */
    public static void runDeferred(ImeKeyboardView view) {
        // Does nothing while sound is off; setSoundOn(true) posts deferredTask again, so turning
        // sound on later still loads the clicks.
        if (view.soundOn) view.loadSounds();
    }

    public boolean getCorrectMode() {
        return false;
    }

    /** Finals are coloured by their first vowel, in finalsVowelOrder. */
    public Paint paintForChar(char c) {
        // Example with "aeiouv": 'e' → vowelPaints[1], 'ü' → 'v' → index 5, a consonant → -1 and
        // labelPaint; a seventh letter in the order falls back to labelPaint too.
        int i = finalsVowelOrder.indexOf(c == 'ü' ? 'v' : c);
        return i < 0 || i >= vowelPaints.length ? labelPaint : vowelPaints[i];
    }

    public void playSound(int id, float volume) {
        // Same volume left and right, priority 1, no loop, normal rate; nothing plays before
        // loadSounds has run.
        if (soundPool != null) soundPool.play(id, volume, volume, 1, 0, 1f);
    }

    // ===== methods the controller and the service call =====

    /** Shows the settings overlay (the controller's SETTINGS key reaches it through the service). */
    public void openSettings() {
        // The keyboard under it stays drawn but frozen, so only the overlay's buttons take
        // touches.
        overlay = 1;
        invalidate();
    }

    public void switchLang(String code) {
        // Restarts the candidate ring at its first entry.
        lang = code;
        ringStart = 0;
        invalidate();
    }

    /** The grid hub closes the punctuation or emoji grid: back to the panel before it. */
    public void dismissGrid() {
        // Posted instead of called, so the listener runs after the current touch or draw has
        // returned.
        uiHandler.post(() -> {
            if (listener != null) listener.onSelected(ActionKey.PANEL_BACK);
        });
    }

    public void applyLeftHanded(boolean left) {
        // Reports through onHandChanged, unlike setLeftHanded, which only stores and redraws.
        leftHanded = left;
        if (onHandChanged != null) onHandChanged.invoke(left);
        invalidate();
    }

    public void shrink() {
        // Worked: from 1.0 a shrink gives 0.909; an enlarge from 1.5 gives 1.65, clamped to 1.6.
        stepScaleU(1f / 1.1f);
    }

    public void enlarge() {
        stepScaleU(1.1f);
    }

    void stepScaleU(float factor) {
        scaleU = Math.max(0.6f, Math.min(1.6f, scaleU * factor));
        if (onScaleUChanged != null) onScaleUChanged.invoke(scaleU);
        // requestLayout because scaleU enters the measured height.
        requestLayout();
        invalidate();
    }

    public List<Pair<String, String>> getLanguages() {
        // A_LANG steps through this list in order, so the order is the tap order.
        return CollectionsKt.listOf(new Pair<>("ja", "日本語"), new Pair<>("zh", "中文"));
    }

    /**
     * The hits of the current state, rebuilt now. A hit's centre in view pixels is
     * (transform.offsetX + popX * transform.scale, transform.offsetY + popY * transform.scaleY).
     */
    public GuardedList getHits() {
        // Runs a full frame on the scratch canvas first, so the list matches the current state
        // even when no draw has happened since a change; under an overlay it holds only the
        // overlay's buttons.
        frame(scratch());
        return hits;
    }

    String tr(String zh, String en) {
        return getLangZh() ? zh : LocalizedStrings.translate(en);
    }

    // ===== size =====

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Height in px before fitting; example: density 2, scaleFactor 0.8, scaleU 1 → 333 × 2 ×
        // 0.8 = 532.8 px.
        float natural = CONTENT_H * density * scaleFactor * scaleU;
        // The keyboard takes at most 60% of the screen height, in landscape too.
        float fit = Math.min(1f, 0.6f * dm.heightPixels / natural);
        // The 0.01 dead band keeps tiny float changes from firing onFitChanged on every measure;
        // example: a 1600 px screen allows 960 px, so 532.8 px fits and fit stays 1.
        if (Math.abs(fit - fitScale) > 0.01f) {
            fitScale = fit;
            if (onFitChanged != null) onFitChanged.invoke(fit);
        }
        // The height adds the empty band the lift leaves below the keys; the width is whatever the
        // parent offers.
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), (int) (natural * fitScale + offsetYN * dm.heightPixels));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // setWinHEcho lets the service preset the known height so a matching size sends no report.
        if (h != winHEcho) {
            winHEcho = h;
            if (onWinH != null) onWinH.invoke(h);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tip timer counts from attach, and deferredTask waits in the queue so sound loading
        // runs after attach returns.
        hintChangedAt = System.currentTimeMillis();
        uiHandler.postDelayed(tipTask, hintInterval);
        uiHandler.post(deferredTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the five timer tasks so none fires after detach; onAttachedToWindow posts
        // tipTask and deferredTask again on reattach.
        for (Runnable r : new Runnable[]{tipTask, repeatTask, holdTask, minuteTask, deferredTask}) uiHandler.removeCallbacks(r);
        super.onDetachedFromWindow();
    }

    // ===== the frame: geometry, drawing and hits in one pass =====

    Canvas scratch() {
        // Built once on first use and reused for every hit rebuild.
        if (scratch == null) scratch = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        return scratch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        frame(canvas);
    }

    void frame(Canvas c) {
        // Cleared first, so hits and regions hold only what this frame adds.
        hits.clear();
        regions.clear();
        regionModes.clear();
        int w = getWidth();
        // Before the first layout there is nothing to lay out, and the cleared lists stay empty.
        if (w == 0 || getHeight() == 0) return;
        // Example: density 2, scaleFactor 0.8, scaleU 1, fitScale 1 → s = 1.6 px per unit.
        s = density * scaleFactor * scaleU * fitScale;
        // The circle keeps its shape; the fan shape stretches sideways, leaving room for the date card.
        float kx = fanCircle ? 1f : Math.max(1f, Math.min(1.8f, (w / s - SIDE_W - 90f) / RING_OUT));
        // Example: height 600 px, no lift, s 1.6 → top = 600 − 532.8 = 67.2 px.
        float top = getHeight() - offsetYN * getResources().getDisplayMetrics().heightPixels - CONTENT_H * s;
        // Horizontal scale is s·kx and vertical stays s; every unit position goes through X and Y
        // with these.
        tx = new Transform(offsetXN * w, top, s * kx, s);
        unitsW = w / tx.scale;
        // Dividing by kx keeps the column's px width at SIDE_W·s whatever the stretch.
        colW = SIDE_W / kx;
        // The pivot sits on the right edge, or on the left edge when left-handed.
        cx = leftHanded ? 0f : unitsW;
        cy = PIVOT_Y;
        palette();
        // Set while the keyboard draws under an overlay so its keys add no hits, and cleared
        // before the overlay draws its own buttons.
        frozen = overlay != 0;
        // Draw order is hit order: findHit and zoneAt take the first match, so side and bottom
        // keys are tested before the fan, then the candidate ring, then the blank side.
        drawBackground(c, w);
        drawPreview(c);
        drawSideAndBottom(c);
        drawFan(c);
        drawRing(c);
        drawBlankSide(c);
        frozen = false;
        if (overlay == 1) drawSettings(c, w);
        if (overlay == 2) drawShare(c, w);
    }

    void palette() {
        // Hue steps 47° per theme number; example theme 3 → 141°, theme 8 → 376 % 360 = 16°.
        boolean dark = ImePrefs.DARK_TAG_IDS.contains(themeIdx);
        float hue = (themeIdx * 47) % 360;
        bgColor = hsv(hue, dark ? 0.35f : 0.10f, dark ? 0.15f : 0.95f);
        keyColor = hsv(hue, dark ? 0.25f : 0.04f, dark ? 0.28f : 1f);
        fnColor = hsv(hue, dark ? 0.30f : 0.16f, dark ? 0.21f : 0.86f);
        ringColor = hsv(hue, dark ? 0.40f : 0.22f, dark ? 0.34f : 0.92f);
        accentColor = hsv(hue, 0.7f, dark ? 0.95f : 0.5f);
        // Text colours depend only on dark or light, not on the hue.
        textColor = dark ? 0xFFF1F1F1 : 0xFF1F2328;
        dimColor = dark ? 0xFFB4B4B4 : 0xFF5F6368;
        labelPaint.setColor(textColor);
        correctionPaint.setColor(accentColor);
        // Vowel colours step 60° round the colour wheel, brighter on dark themes.
        for (int i = 0; i < vowelPaints.length; i++) vowelPaints[i].setColor(hsv(i * 60f, 0.8f, dark ? 1f : 0.6f));
    }

    static int hsv(float h, float sat, float v) {
        // The double modulo maps any hue, negative ones too, into 0..360; example −30 → 330.
        return Color.HSVToColor(new float[]{(h % 360 + 360) % 360, sat, v});
    }

    float X(float u) {
        return tx.offsetX + u * tx.scale;
    }

    float Y(float u) {
        return tx.offsetY + u * tx.scaleY;
    }

    float px(float r, float a) {
        // Angle 0 points away from the edge the pivot sits on, π/2 straight up; example
        // right-handed, cx 675, r 100, angle 0 → x 575.
        return cx + (leftHanded ? 1 : -1) * r * (float) Math.cos(a);
    }

    float py(float r, float a) {
        // View y grows downward, hence minus.
        return cy - r * (float) Math.sin(a);
    }

    /** Angle of a view point around the pivot, in the Sector convention. */
    float angleAt(float x, float y) {
        // Inverse of px and py for the angle: a point 100 units from the pivot toward the open
        // side and 100 above it gives atan2(100, 100) = π/4, for either hand.
        float dx = tx.unscaleX(x) - cx;
        return (float) Math.atan2(cy - tx.unscaleY(y), leftHanded ? dx : -dx);
    }

    void fillUnits(Canvas c, Path path, Paint paint) {
        // Paths are in units; the canvas transform applies the same offset and scales as X and Y,
        // so shapes and labels line up even when stretched.
        c.save();
        c.translate(tx.offsetX, tx.offsetY);
        c.scale(tx.scale, tx.scaleY);
        c.drawPath(path, paint);
        c.restore();
    }

    /** Path of an annular sector in layout units, cached; gap > 0 leaves that much room round it. */
    Path band(float ri, float ro, float a0, float a1, float gap) {
        // The key holds a1 and the width a1 − a0 rather than a0; with no gap there is no key and
        // the path is built fresh.
        BandPathKey key = gap > 0 ? new BandPathKey(cx, cy, ri, ro, leftHanded, a1, a1 - a0) : null;
        Path p = key == null ? null : pathCache.get(key);
        if (p != null) return p;
        p = new Path();
        // The outer arc runs a0 to a1, inset by gap/ro radians so the straight gap is about gap
        // units; example gap 1.5 at radius 200 → 0.0075 rad.
        arc(p, ro - gap, a0 + gap / ro, a1 - gap / ro, true);
        // An inner radius under one unit closes the shape at the pivot, making a pie slice, as for
        // the hub.
        if (ri < 1f) {
            p.lineTo(cx, cy);
        } else {
            // The inner arc runs back from a1 to a0 so the outline is one closed loop.
            arc(p, ri + gap, a1 - gap / ri, a0 + gap / ri, false);
        }
        p.close();
        if (key != null) pathCache.put(key, p);
        return p;
    }

    void arc(Path p, float r, float from, float to, boolean first) {
        float d = leftHanded ? -1f : 1f;
        // Converts to arcTo's angles, clockwise from three o'clock: right-handed 180° + deg,
        // left-handed −deg; example right-handed angle 0 → 180°, pointing left from the pivot.
        p.arcTo(new RectF(cx - r, cy - r, cx + r, cy + r), (leftHanded ? 0f : 180f) + d * deg(from), d * deg(to - from), first);
    }

    static float deg(float a) {
        return (float) Math.toDegrees(a);
    }

    /** Fill paint for a key, shaded top to bottom when 3D keys are on. */
    Paint keyPaint(int color, float topU, float bottomU, int layer) {
        fill.setShader(null);
        fill.setColor(color);
        // Any background but none makes keys slightly see-through.
        if (bgIdx != -1) fill.setAlpha(232);
        if (depthUser > 0) {
            // A LinearGradient is tied to its coordinates, so shaders are cached per colour,
            // vertical extent and layer.
            DialShaderKey key = new DialShaderKey(color, topU, bottomU, layer);
            Shader shader = shaderCache.get(key);
            if (shader == null) {
                // Top is the colour 25% toward white, bottom 18% toward black.
                shader = new LinearGradient(0f, topU, 0f, bottomU, blend(color, 0xFFFFFFFF, 0.25f), blend(color, 0xFF000000, 0.18f), Shader.TileMode.CLAMP);
                shaderCache.put(key, shader);
            }
            fill.setShader(shader);
        }
        return fill;
    }

    static int blend(int a, int b, float t) {
        // Linear per channel with a's alpha kept; example red 200 toward white at 0.25 → 213.
        return Color.argb(Color.alpha(a), (int) (Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                (int) (Color.green(a) + (Color.green(b) - Color.green(a)) * t), (int) (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    /** Draws text centred on a point given in units, shrunk to fit maxPx. */
    void label(Canvas c, String t, float ux, float uy, float sizeU, float maxPx, Paint p) {
        // Example: size 17 at s 1.6 → 27.2 px; text measuring 80 px with room for 60 → 27.2 × 60 /
        // 80 = 20.4 px.
        p.setTextSize(sizeU * s);
        float width = p.measureText(t);
        if (width > maxPx && width > 0) p.setTextSize(sizeU * s * maxPx / width);
        // Dropping the baseline by 0.35 of the text size puts the text's middle near the point.
        c.drawText(t, X(ux), Y(uy) + p.getTextSize() * 0.35f, p);
    }

    void addHit(RectF bounds, ImeKey key, Sector sector, String label, float popX, float popY, Transform t, boolean func) {
        hits.add(new TouchHit(bounds, key, sector, cx, cy, leftHanded, label, popX, popY, t, func, null));
    }

    boolean isPressed(ImeKey key, String label) {
        return pressedKey != null && pressedKey.equals(key) && label.equals(pressedText);
    }

    // ----- background -----

    void drawBackground(Canvas c, int w) {
        float top = Y(0f), h = CONTENT_H * s;
        // With no background the theme colour is painted every frame, without a bitmap.
        if (bgIdx == -1) {
            fill.setShader(null);
            fill.setColor(bgColor);
            c.drawRect(0f, top, w, top + h, fill);
            return;
        }
        // The stamp changes when the photo file is replaced or the day turns, which forces a new
        // render.
        long stamp = bgIdx == 99 ? new File(getContext().getFilesDir(), "kb_bg.jpg").lastModified()
                : bgIdx == 26 ? ImeUtilsKt.yearDayKey(System.currentTimeMillis(), TimeZone.getDefault()) : 0L;
        // Everything the picture depends on is in the signature, the photo crop included, so
        // panning or zooming the photo renders again.
        String sig = bgIdx + "/" + themeIdx + "/" + w + "x" + (int) h + "/" + stamp + (bgIdx == 99 ? "/" + photoCrop().offsetX + "/" + photoCrop().scale : "");
        // Renders again when the picture was dropped, when the signature changed or when the stamp
        // moved.
        if (cachedBackground == null || !sig.equals(bgSig) || cachedBackgroundTime != stamp) {
            cachedBackground = renderBackground(w, Math.max(1, (int) h), stamp);
            cachedBackgroundTime = stamp;
            bgSig = sig;
        }
        c.drawBitmap(cachedBackground, 0f, top, null);
    }

    /**
     * Backgrounds: 0..25 built in (gradient, texture and pattern ones by ImePrefs' tags, the rest
     * plain colours), 26 the daily landscape, 99 the photo files/kb_bg.jpg with the blur and dim
     * BgPickActivity stores.
     */
    Bitmap renderBackground(int w, int h, long stamp) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        int b = bgIdx;
        // 137.5° steps set neighbouring numbers far apart in hue; example b 2 → 275°.
        float hue = (b * 137.5f) % 360;
        // Every third number (b % 3 == 2) gets a dark, more saturated base, the others a pale one.
        int base = hsv(hue, b % 3 == 2 ? 0.5f : 0.28f, b % 3 == 2 ? 0.32f : 0.9f);
        // The photo starts on black, which stays when the photo cannot be read.
        c.drawColor(b == 99 ? 0xFF000000 : base);
        if (b == 99) {
            Bitmap photo = photo();
            if (photo != null) {
                SharedPreferences prefs = getContext().getSharedPreferences("ime", Context.MODE_PRIVATE);
                // Blur by scaling down and back up; the dim is a black scrim over it.
                float blur = prefs.getFloat("bgPhotoBlur", 0f), scrim = prefs.getFloat("bgPhotoScrim", 0f);
                // Cover scaling: the larger ratio fills the whole area, then the user's zoom
                // multiplies it; example photo 1000×500 into 1080×533 → max(1.08, 1.066) = 1.08.
                float crop = Math.max((float) w / photo.getWidth(), (float) h / photo.getHeight()) * photoCrop().scale;
                // The blur factor shrinks the bitmap by 1 + 12·blur and drawing it back at full
                // size blurs it; example blur 0.5 → one seventh.
                int sw = Math.max(1, (int) (photo.getWidth() * crop / (1f + blur * 12f))), sh = Math.max(1, (int) (photo.getHeight() * crop / (1f + blur * 12f)));
                Bitmap small = Bitmap.createScaledBitmap(photo, sw, sh, true);
                float dw = photo.getWidth() * crop, dh = photo.getHeight() * crop;
                // offsetX −1 aligns the photo's left edge, 0 centres it, 1 aligns its right edge;
                // example w − dw = −200 → left 0, −100, −200.
                float left = (w - dw) / 2 * (1f + photoCrop().offsetX);
                c.drawBitmap(small, null, new RectF(left, (h - dh) / 2, left + dw, (h + dh) / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
                // The scrim's 0..1 strength becomes the black layer's alpha.
                c.drawColor(Color.argb((int) (scrim * 255), 0, 0, 0));
            }
        } else if (b == 26) {
            // The day key picks the motif by modulo and goes to drawMotif too, so the picture
            // stays the same all day.
            ImeUtilsKt.drawMotif(c, w, h, (int) stamp, Motif.values()[(int) (stamp % Motif.values().length)]);
        } else if (ImePrefs.GRADIENT_TAG_IDS.contains(b)) {
            p.setShader(new LinearGradient(0f, 0f, w, h, base, hsv(hue + 70, 0.45f, 0.8f), Shader.TileMode.CLAMP));
            c.drawRect(0f, 0f, w, h, p);
        } else if (ImePrefs.TEXTURE_TAG_IDS.contains(b)) {
            // Seeded with the background number, so the same dots come out on every render.
            Random random = new Random(b);
            p.setColor(b % 3 == 2 ? 0x30FFFFFF : 0x26000000);
            // One dot per 900 px²; example 1080×533 → 639 dots.
            for (int i = 0; i < w * h / 900; i++) c.drawCircle(random.nextFloat() * w, random.nextFloat() * h, density * (0.6f + random.nextFloat()), p);
        } else if (ImePrefs.PATTERN_TAG_IDS.contains(b)) {
            p.setColor(b % 3 == 2 ? 0x28FFFFFF : 0x1E000000);
            p.setStrokeWidth(4 * density);
            // Diagonal stripes every 18 dp, starting at −h so the left corner is covered too.
            for (float x = -h; x < w; x += 18 * density) c.drawLine(x, h, x + h, 0f, p);
        }
        return bitmap;
    }

    Bitmap photo() {
        File file = new File(getContext().getFilesDir(), "kb_bg.jpg");
        // The modification time in the key makes a replaced file miss the cache instead of
        // returning the old picture.
        String key = file.getPath() + "@" + file.lastModified();
        Bitmap photo = bitmapCache.get(key);
        if (photo == null && file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and height, a quarter of the pixels.
            options.inSampleSize = 2;
            try (FileInputStream in = new FileInputStream(file)) {
                photo = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                // A read failure leaves photo null and the background stays black.
                photo = null;
            }
            if (photo != null) bitmapCache.put(key, photo);
        }
        return photo;
    }

    // ----- the preview line: editor text and composition -----

    void drawPreview(Canvas c) {
        fill.setShader(null);
        fill.setColor(fnColor);
        // Opaque over the plain colour, slightly see-through over a picture.
        fill.setAlpha(bgIdx == -1 ? 255 : 215);
        c.drawRect(X(0f), Y(0f), X(unitsW), Y(PREVIEW_H), fill);
        text.setTextAlign(Paint.Align.LEFT);
        text.setTextSize(14f * s);
        // room is the line width less 8 units of padding each side.
        float room = X(unitsW) - X(0f) - 16f * s, preeditW = text.measureText(preedit);
        String before = editorPreview;
        // The tail of the editor text that fits before the composition.
        int keep = text.breakText(before, false, Math.max(0f, room - preeditW), null);
        // When the editor text does not fit, its last keep − 1 characters follow an ellipsis that
        // takes the freed place; example keep 10 of 30 → "…" plus the last 9.
        if (keep < before.length()) before = "…" + before.substring(before.length() - Math.max(0, keep - 1));
        float x = X(0f) + 8f * s, base = Y(PREVIEW_H / 2) + 5f * s;
        text.setColor(dimColor);
        c.drawText(before, x, base, text);
        x += text.measureText(before);
        text.setColor(accentColor);
        c.drawText(preedit, x, base, text);
        // The composition is underlined between 2 and 3 units below the baseline.
        if (!preedit.isEmpty()) c.drawRect(x, base + 2f * s, x + preeditW, base + 3f * s, text);
        text.setTextAlign(Paint.Align.CENTER);
    }

    // ----- function keys: side column and bottom row -----

    void drawSideAndBottom(Canvas c) {
        // The side column sits on the edge away from the pivot: the left edge right-handed, the
        // right edge left-handed.
        float x0 = leftHanded ? unitsW - colW : 0f, y0 = PREVIEW_H + 2f, y1 = PIVOT_Y;
        regions.add(new RectRegion(new RectF(x0, y0, x0 + colW, y1), tx));
        regionModes.add(PanelMode.SIDE);
        ImeKey[] side = {ActionKey.SETTINGS, ActionKey.SHIFT, ActionKey.PASTE, ActionKey.DELETE, enterSends ? ActionKey.SEND : ActionKey.ENTER};
        String[] sideText = {"⚙", capsMode == 2 ? "⇪" : "⇧", "📋", "⌫", enterSends ? tr("发送", "Send") : "⏎"};
        // The five keys share the column's height evenly.
        float kh = (y1 - y0) / side.length;
        for (int i = 0; i < side.length; i++) {
            boolean on = side[i] == ActionKey.SHIFT && capsMode > 0;
            rectKey(c, new RectF(x0, y0 + i * kh, x0 + colW, y0 + (i + 1) * kh), side[i], sideText[i], on ? accentColor : fnColor, on ? 0xFFFFFFFF : textColor);
        }
        float b0 = PIVOT_Y + 2f;
        regions.add(new RectHitShape(new RectF(0f, b0, unitsW, CONTENT_H), false, tx));
        regionModes.add(PanelMode.BOTTOM);
        ArrayList<ImeKey> keys = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        keys.add(new PanelKey(PanelType.SYMBOLS));
        names.add("123");
        keys.add(new PanelKey(PanelType.PUNCT));
        names.add(getLangJa() ? "、。" : "，。");
        keys.add(new PanelKey(PanelType.EMOJI));
        names.add("☺");
        // Offers the panel not showing: from TOKEN back to PINYIN, from any other panel TOKEN.
        keys.add(new PanelKey(panel == PanelType.TOKEN ? PanelType.PINYIN : PanelType.TOKEN));
        names.add(panel != PanelType.TOKEN ? "abc" : getLangJa() ? "かな" : "拼");
        // The chain toggle is left out in Japanese.
        if (!getLangJa()) {
            keys.add(ActionKey.CHAIN_TOGGLE);
            names.add(chainPinyin ? "简" : "全");
        }
        keys.add(ActionKey.SPACE);
        names.add(tr("空格", "Space"));
        keys.add(ActionKey.LANG_SWITCH);
        names.add("🌐");
        // Space counts double, so n keys share unitsW in n + 1 parts; example 7 keys across 675
        // units → 84.375 each and 168.75 for space.
        float kw = unitsW / (keys.size() + 1), x = 0f;
        for (int i = 0; i < keys.size(); i++) {
            float kwi = keys.get(i) == ActionKey.SPACE ? 2 * kw : kw;
            rectKey(c, new RectF(x, b0, x + kwi, CONTENT_H), keys.get(i), names.get(i), fnColor, textColor);
            x += kwi;
        }
    }

    void rectKey(Canvas c, RectF r, ImeKey key, String name, int color, int textCol) {
        boolean pressed = isPressed(key, name);
        Paint p = keyPaint(pressed ? accentColor : color, r.top, r.bottom, 1);
        Path path = new Path();
        path.addRoundRect(new RectF(r.left + GAP, r.top + GAP, r.right - GAP, r.bottom - GAP), 6f, 6f, Path.Direction.CW);
        fillUnits(c, path, p);
        text.setColor(pressed ? 0xFFFFFFFF : textCol);
        // Room for the label is the key width less 4 units, in px.
        label(c, name, r.centerX(), r.centerY(), 17f, (r.width() - 4f) * tx.scale, text);
        addHit(r, key, null, name, r.centerX(), r.centerY(), tx, true);
    }

    // ----- the fan: key rings and hub -----

    /** The fan's pages; each page is its rings, outermost first. */
    List<List<List<Label>>> fanPages() {
        List<List<List<Label>>> pages = new ArrayList<>();
        // Precedence: pageRings, then finals cut into rings, then finalGroups as given, then
        // gridKeys.
        if (pageRings != null) {
            pages.add(pageRings);
        } else if (finalGroups != null && !finalsOnePerRing && !finalGroups.isEmpty() && !finalGroups.get(0).isEmpty()
                && finalGroups.get(0).get(0).key instanceof FinalPart) {
            // Finals: grouped by vowel, cut into rings by finalsCounts, four rings a page.
            List<Label> flat = new ArrayList<>();
            for (List<Label> group : finalGroups) flat.addAll(group);
            List<List<Label>> rings = new ArrayList<>();
            int i = 0;
            // Example: 11 finals with counts {4, 4} → rings of 4 and 4 plus the 3 left over; with
            // {6, 6} → 6 and a short 5.
            for (int n : finalsCounts) {
                if (i >= flat.size()) break;
                rings.add(flat.subList(i, Math.min(flat.size(), i + n)));
                i += n;
            }
            if (i < flat.size()) rings.add(flat.subList(i, flat.size()));
            // Example: 6 rings → pages of 4 and 2.
            for (int p = 0; p < rings.size(); p += 4) pages.add(rings.subList(p, Math.min(rings.size(), p + 4)));
        } else if (finalGroups != null) {
            pages.add(finalGroups);
        } else {
            // Punctuation and emoji: 24 keys a page, ring sizes by GeometryUtils (innermost first).
            for (int i = 0; i < gridKeys.size(); i += GeometryUtils.sizeTotal) {
                List<List<Label>> rings = new ArrayList<>();
                int j = i;
                // distributeSizes lists sizes innermost first; inserting each at index 0 turns the
                // page outermost first, as drawFan expects.
                for (int size : GeometryUtils.distributeSizes(gridKeys.size() - i)) {
                    if (size == 0) continue;
                    rings.add(0, gridKeys.subList(j, j + size));
                    j += size;
                }
                pages.add(rings);
            }
        }
        // Empty rings and pages go, so every page drawFan gets has a ring and every ring a key to
        // divide its slot by.
        for (List<List<Label>> page : pages) page.removeIf(List::isEmpty);
        pages.removeIf(List::isEmpty);
        return pages;
    }

    void drawFan(Canvas c) {
        // The fan region covers the whole quarter disc, the hub included.
        regions.add(new ArcHitRegion(cx, cy, 0f, FAN_R, leftHanded, tx, keyColor, 0f, SPAN, 0f));
        regionModes.add(PanelMode.KEYS);
        List<List<List<Label>>> pages = fanPages();
        if (!pages.isEmpty()) {
            fanPage = Math.max(0, Math.min(fanPage, pages.size() - 1));
            List<List<Label>> rings = pages.get(fanPage);
            // Rings share the band from hub to FAN_R evenly; example 3 rings → (208 − 40) / 3 = 56
            // units each, outermost 152..208.
            float bw = (FAN_R - HUB_R) / rings.size();
            for (int i = 0; i < rings.size(); i++) {
                float ro = FAN_R - i * bw;
                drawKeyRing(c, rings.get(i), ro - bw, ro);
            }
        }
        // The hub: a quarter disc at the pivot with the controller's hub key; the grid's hub closes the grid.
        String hubText = this.hubText.isEmpty() && hubKey == DefaultKey.INSTANCE ? "✕" : this.hubText;
        Paint p = keyPaint(hubKey != null && isPressed(hubKey, hubText) ? accentColor : fnColor, cy - HUB_R, cy, 1);
        fillUnits(c, band(0f, HUB_R, 0f, SPAN, GAP), p);
        // The label sits at 55% of the hub radius on the 45° line.
        float hx = px(HUB_R * 0.55f, SPAN / 2), hy = py(HUB_R * 0.55f, SPAN / 2);
        text.setColor(textColor);
        // Room is 1.8 times the label's horizontal distance from the pivot, in px.
        label(c, hubText, hx, hy, 15f, 1.8f * Math.abs(hx - cx) * tx.scale, text);
        if (pages.size() > 1) {
            text.setColor(dimColor);
            // 1-based page count, 13 units below the hub label.
            label(c, (fanPage + 1) + "/" + pages.size(), hx, hy + 13f, 10f, 999f, text);
        }
        if (hubKey != null) {
            // The hit sector reaches 0.2 rad beyond each edge of the quarter, so touches on its
            // borders still reach the hub.
            addHit(new RectF(hx, hy, hx, hy), hubKey, new Sector(0f, HUB_R, -0.2f, SPAN + 0.2f, 0f, SPAN, 0f, SPAN), hubText, hx, hy, tx, true);
        }
    }

    void drawKeyRing(Canvas c, List<Label> keys, float ri, float ro) {
        int n = keys.size();
        // Equal angular slots; labels sit on the mid radius rm.
        float slot = SPAN / n, rm = (ri + ro) / 2;
        boundScale = rm * SPAN;
        // Text size is 0.55 of the ring thickness, held between the two SectorBoundFunction bounds
        // for n keys; example thickness 56 → 30.8 before the bounds.
        float size = Math.max((Float) new SectorBoundFunction(this, 0).invoke((float) n),
                Math.min((Float) new SectorBoundFunction(this, 1).invoke((float) n), (ro - ri) * 0.55f));
        PaintSelector selector = new PaintSelector(this, 2);
        for (int j = 0; j < n; j++) {
            Label key = keys.get(j);
            // A key with sub text (T9) shows the sub text large: that is its name.
            String name = key.sub.isEmpty() ? key.text : key.sub;
            float a0 = j * slot, a1 = a0 + slot, am = a0 + slot / 2;
            // The sector carries the full slot and the slot inset by GAP at the inner and outer
            // radius, matching the drawn shape.
            Sector sector = new Sector(ri, ro, a0, a1, a0 + GAP / ri, a1 - GAP / ri, a0 + GAP / ro, a1 - GAP / ro);
            boolean pressed = isPressed(key.key, name);
            // The key shading runs from the ring's outer edge to half its inner radius, in y
            // units.
            Paint p = keyPaint(pressed ? accentColor : keyColor, cy - ro, cy - ri * 0.5f, 0);
            // Keys fade in with the page-turn animation.
            p.setAlpha((int) (p.getAlpha() * animValue));
            fillUnits(c, band(ri, ro, a0, a1, GAP), p);
            float lx = px(rm, am), ly = py(rm, am);
            Paint lp = pressed ? text : (Paint) selector.invoke(key);
            if (pressed) text.setColor(0xFFFFFFFF);
            // Room is the smaller of the ring thickness and the slot's arc at rm, in px, less 10%.
            float room = Math.min(ro - ri, rm * slot) * tx.scale * 0.9f;
            if (key.sub.isEmpty()) {
                label(c, key.text, lx, ly, size, room, lp);
            } else {
                // T9 layout: the sub text above centre at full size, the text below at 60% in the
                // dim colour.
                label(c, key.sub, lx, ly - size * 0.45f, size, room, lp);
                text.setColor(dimColor);
                label(c, key.text, lx, ly + size * 0.5f, size * 0.6f, room, text);
            }
            // Keys without a key object are drawn but cannot be hit.
            if (key.key != null) addHit(new RectF(lx, ly, lx, ly), key.key, sector, name, lx, ly, tx, false);
        }
    }

    // ----- the candidate ring -----

    void drawRing(Canvas c) {
        // Worked: ri 211, ro 261, rm 236 units.
        float ri = FAN_R + RING_GAP, ro = RING_OUT, rm = (ri + ro) / 2;
        regions.add(new ArcHitRegion(cx, cy, ri, ro, leftHanded, tx, ringColor, 0f, SPAN, 0f));
        regionModes.add(PanelMode.SUG);
        fill.setColor(ringColor);
        fill.setShader(null);
        // Slightly see-through over a picture.
        if (bgIdx != -1) fill.setAlpha(225);
        if (depthUser > 0) {
            SuggestionTrackKey key = new SuggestionTrackKey(cx, cy, ri, ro, ringColor);
            Shader shader = gradientCache.get(key);
            if (shader == null) {
                // Darker at the inner edge, ringColor midway, lighter at the rim.
                shader = new RadialGradient(cx, cy, ro, new int[]{blend(ringColor, 0xFF000000, 0.12f), ringColor, blend(ringColor, 0xFFFFFFFF, 0.3f)},
                        new float[]{ri / ro, (ri + ro) / 2 / ro, 1f}, Shader.TileMode.CLAMP);
                gradientCache.put(key, shader);
            }
            fill.setShader(shader);
        }
        fillUnits(c, band(ri, ro, 0f, SPAN, 0f), fill);
        int n = suggestions.size();
        text.setTextAlign(Paint.Align.LEFT);
        text.setTextSize(16f * s);
        Ref.FloatRef one = new Ref.FloatRef();
        one.element = 1f;
        CandidateLayout measure = new CandidateLayout(one, this, 18f * s, text, 16f * s);
        // A ringStart left over after the list shrank starts again at 0.
        if (ringStart >= n) ringStart = 0;
        float a = 0f;
        int k = 0;
        // From ringStart on, as many candidates as fit in the quarter ring; scrolled past the end it wraps.
        for (; k < n; k++) {
            // Example: n 10, ringStart 8 → indices 8, 9, 0, 1, … until the quarter is full.
            int i = (ringStart + k) % n;
            Label item = suggestions.get(i);
            // The ring may be an ellipse: the arc length per radian is taken at the middle of the slot.
            float wide = (Float) measure.invoke(Collections.singletonList(i)), da = wide / rm / pxPerUnit(a);
            // The second estimate measures at the slot's middle angle; no slot takes more than 60%
            // of the quarter.
            da = Math.min(SPAN * 0.6f, wide / rm / pxPerUnit(a + da / 2));
            // The first candidate always gets a slot, even when too wide; later ones stop at the
            // edge.
            if (k > 0 && a + da > SPAN) break;
            float a1 = Math.min(SPAN, a + da);
            Sector sector = new Sector(ri, ro, a, a1, a, a1, a, a1);
            boolean focus = i == ringFocus || isPressed(item.key, item.text);
            // Candidate 0 gets a faint accent band; the focused or pressed one a full accent band.
            if (focus || i == 0) {
                fill.setShader(null);
                fill.setColor(focus ? accentColor : blend(ringColor, accentColor, 0.18f));
                fillUnits(c, band(ri, ro, a, a1, GAP), fill);
            }
            Path path = new Path();
            // A circle of radius rm in units becomes an ellipse in px when the fan is stretched.
            RectF oval = new RectF(X(cx - rm), Y(cy - rm), X(cx + rm), Y(cy + rm));
            // Mirrors arc(): right-handed the path runs clockwise from 180° + a, left-handed from
            // −a1, so text reads left to right for both hands.
            path.addArc(oval, leftHanded ? -deg(a1) : 180f + deg(a), deg(a1 - a));
            float length = new PathMeasure(path, false).getLength();
            String t = item.text;
            // Fits the text to the arc less 8 units; when it is cut, one more character goes to
            // make room for the ellipsis.
            int fit = text.breakText(t, true, length - 8f * s, null);
            if (fit < t.length()) t = t.substring(0, Math.max(0, fit - 1)) + "…";
            text.setColor(focus ? 0xFFFFFFFF : i == 0 ? accentColor : textColor);
            // Centred along the arc by half the leftover length.
            c.drawTextOnPath(t, path, (length - text.measureText(t)) / 2, text.getTextSize() * 0.35f, text);
            float lx = px(rm, (a + a1) / 2), ly = py(rm, (a + a1) / 2);
            if (item.key != null) addHit(new RectF(lx, ly, lx, ly), item.key, sector, item.text, lx, ly, tx, false);
            a = a1;
        }
        // onDrag scrolls the ring only when fewer than all candidates fitted.
        ringVisible = k;
        text.setTextAlign(Paint.Align.CENTER);
    }

    // ----- the blank side: date card, update badge, promotion, tip -----

    void drawBlankSide(Canvas c) {
        // shift moves card positions past the side column in the right-handed layout; areaW is the
        // width beside the column.
        float shift = leftHanded ? 0f : colW, areaW = unitsW - colW;
        ArrayList<Slot> slots = new ArrayList<>();
        // One Slot built from the pivot row and the ring's outer radius plus 2 units goes to every
        // layoutCandidate call below.
        slots.add(new Slot(cy, RING_OUT + 2f, RING_OUT + 2f, cx - shift, leftHanded));
        text.setTextAlign(Paint.Align.LEFT);
        long now = System.currentTimeMillis();
        FormattedDate date = CalendarFormatter.INSTANCE.format(now, TimeZone.getDefault(), lang);
        String detail = null;
        int detailAction = A_MEMO;
        // An anniversary today wins over memos; without either there is no detail row.
        Anniversary next = nextAnniversary(now);
        if (next != null) {
            detail = (next.kind == AnniversaryKind.BIRTHDAY ? "🎂 " : "💞 ") + next.title;
            detailAction = A_ANNIV;
        } else if (!memos.isEmpty()) {
            String memo = memos.get(Math.floorMod(hintIdx, memos.size()));
            detail = tr("备忘 · " + memo, "Memo · " + memo);
        }
        float pad = 6f, lineH = 15f, dateH = 17f, clockH = 26f;
        // Widths are in units with padding; the detail row takes at most 60% of the area.
        float wDate = width(date.date, 13f) + 2 * pad, wClock = width(date.clock, 22f) + 2 * pad;
        float wDetail = detail == null ? 0f : Math.min(width(detail, 11f) + 2 * pad, areaW * 0.6f);
        float wLunar = date.lunar.isEmpty() ? 0f : width(date.lunar, 11f) + 2 * pad;
        float top = PREVIEW_H + 4f;
        // Null when no card fits; then no date is drawn and minuteTask is not rescheduled.
        DateCardBox box = GeometryUtils.layoutCandidate(areaW, cy, top, wDate, wDetail, wClock, dateH, lineH, 2f, 4f, slots, clockH, wLunar, lineH);
        if (box != null) {
            RectF r = pill(c, box.left + shift, box.top, box.right + shift, box.bottom);
            float x = box.rightAligned ? r.right - pad : r.left + pad, y = box.top;
            text.setTextAlign(box.rightAligned ? Paint.Align.RIGHT : Paint.Align.LEFT);
            y = line(c, date.date, x, y, dateH, 13f, textColor);
            // layoutCandidate decides which optional rows fit: clock, lunar line and detail.
            if (box.clock) y = line(c, date.clock, x, y + 2f, clockH, 22f, accentColor);
            if (box.almanac) y = line(c, date.lunar, x, y + 2f, lineH, 11f, dimColor);
            if (box.details) {
                line(c, detail, x, y + 2f, lineH, 11f, dimColor);
                // The card is tappable only when the detail row shows; it then opens the memo
                // callback or the anniversary screen.
                addHit(r, new ViewKey(detailAction), null, detail, r.centerX(), r.centerY(), tx, true);
            }
            top = box.bottom + 4f;
            uiHandler.removeCallbacks(minuteTask);
            // Fires just after the next minute turns; example now at 12:00:45 → 15 000 ms, and the
            // removal before it keeps only one pending.
            uiHandler.postDelayed(minuteTask, 60000L - now % 60000L);
        }
        ArrayList<String> lines = new ArrayList<>();
        ArrayList<Integer> actions = new ArrayList<>();
        if (updateVersionName != null) {
            lines.add(tr("新版本 " + updateVersionName + " — 点击安装", "New version " + updateVersionName + " — tap to install"));
            actions.add(A_UPDATE);
        }
        // The carousel item by hintIdx; an empty carousel falls back to promotionText.
        String promo = adCarousel.isEmpty() ? promotionText : adCarousel.get(Math.floorMod(hintIdx, adCarousel.size())).text;
        if (promotionsEnabled && promo != null && !promo.isEmpty()) {
            lines.add(tr("广告", "Ad") + " · " + promo);
            actions.add(A_PROMO);
        }
        // Pool index: bit 0 for the photo background, bit 1 for the fan shape; example photo on
        // the fan shape → 3.
        List<UsageTip> tips = UsageTips.tipPools.get((bgIdx == 99 ? 1 : 0) | (fanCircle ? 0 : 2));
        UsageTip tip = tips.get(Math.floorMod(hintIdx, tips.size()));
        lines.add("💡 " + (getLangZh() ? tip.zhText : LocalizedStrings.translate(tip.enText)));
        // 0 marks the tip as not tappable.
        actions.add(0);
        text.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < lines.size(); i++) {
            // A line wraps onto at most four rows of the width that is free beside the fan.
            String t = lines.get(i);
            // Starts at the text's width, at most 70% of the area, and narrows by 20% until a box
            // fits or the width drops to 30 units; narrower boxes take more rows, at most 4.
            float full = width(t, 11f), w = Math.min(full + 2 * pad, areaW * 0.7f);
            int rows = 1;
            DateCardBox b = null;
            for (; b == null && w > 30f; w *= 0.8f) {
                // Example: text 200 units wide in a 110-unit box → ceil(200 / 98) = 3 rows.
                rows = Math.min(4, (int) Math.ceil(full / (w - 2 * pad)));
                b = GeometryUtils.layoutCandidate(areaW, cy, top, w, 0f, 0f, rows * lineH, 0f, 0f, 4f, slots, 0f, 0f, 0f);
            }
            // A line that fits nowhere is skipped.
            if (b == null) continue;
            w = b.right - b.left;
            RectF r = pill(c, b.left + shift, b.top, b.right + shift, b.bottom);
            text.setTextSize(11f * s);
            float y = b.top;
            int at = 0;
            for (int row = 0; row < rows && at < t.length(); row++) {
                // Math.max(1, count) moves on even when not one character fits, so the loop always
                // ends.
                int count = text.breakText(t, at, t.length(), true, (w - 2 * pad) * tx.scale, null);
                // The tip, always last, is dim; update and promotion lines use the accent colour.
                y = line(c, t.substring(at, at + Math.max(1, count)), r.left + pad, y, lineH, 11f, i == lines.size() - 1 ? dimColor : accentColor);
                at += Math.max(1, count);
            }
            if (actions.get(i) != 0) addHit(r, new ViewKey(actions.get(i)), null, t, r.centerX(), r.centerY(), tx, true);
            top = b.bottom + 3f;
        }
        text.setTextAlign(Paint.Align.CENTER);
    }

    /** Width in units of text at this size; the cache holds the px width at text size 100. */
    float width(String t, float sizeU) {
        // Cached by string only; the size is applied afterwards.
        Float w = textCache.get(t);
        if (w == null) {
            text.setTextSize(100f);
            w = text.measureText(t);
            textCache.put(t, w);
        }
        // Example: 200 px at size 100, s 1.6, size 11 units, horizontal scale 1.6 → 200 × 11 × 1.6
        // / 100 / 1.6 = 22 units.
        return w * sizeU * s / 100f / tx.scale;
    }

    /** Pixels per unit of arc at angle a of the (possibly stretched) fan. */
    float pxPerUnit(float a) {
        // At angle 0 the arc runs vertically, so only scaleY counts; at π/2 only scale; example
        // scale 2.88, scaleY 1.6 at π/4 → about 2.33.
        return (float) Math.hypot(tx.scale * Math.sin(a), tx.scaleY * Math.cos(a));
    }

    RectF pill(Canvas c, float l, float t, float r, float b) {
        fill.setShader(null);
        fill.setColor(bgColor);
        // Invisible over the plain colour, mostly opaque over a picture so text stays readable.
        fill.setAlpha(bgIdx == -1 ? 0 : 200);
        c.drawRoundRect(new RectF(X(l), Y(t), X(r), Y(b)), 8f * s, 8f * s, fill);
        return new RectF(l, t, r, b);
    }

    /** One row of text from y (units); returns the row's bottom. */
    float line(Canvas c, String t, float x, float y, float h, float sizeU, int color) {
        text.setTextSize(sizeU * s);
        text.setColor(color);
        // Baseline placed so the text is centred in the row.
        c.drawText(t, X(x), Y(y + h / 2) + sizeU * s * 0.35f, text);
        return y + h;
    }

    Anniversary nextAnniversary(long now) {
        // The revision preference shows when the file changed; only then is it parsed again.
        long revision = getContext().getSharedPreferences("ime", Context.MODE_PRIVATE).getLong("anniversary_revision", 0L);
        if (revision != anniversaryRevision) {
            anniversaryRevision = revision;
            try {
                File file = new File(getContext().getNoBackupFilesDir(), "anniversaries.json");
                anniversaries = file.exists() ? ImeUtilsKt.parseAnniversaries(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new ArrayList<>();
            } catch (IOException e) {
                // A read error leaves an empty list until the revision changes again.
                anniversaries = new ArrayList<>();
            }
        }
        // An entry shows on its own month and day of every year; 29 February exists only in leap years.
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        for (Anniversary a : anniversaries) {
            // Month and day only, year ignored; the first match in file order wins.
            if (a.month == today.get(Calendar.MONTH) + 1 && a.day == today.get(Calendar.DAY_OF_MONTH)) return a;
        }
        return null;
    }

    // ----- the settings overlay -----

    void drawSettings(Canvas c, int w) {
        RectF area = overlayArea(c, w, tr("设置", "Settings"));
        String[] schemeNames = {tr("扇形", "Fan"), "ABC", "T9", "EN", tr("五笔", "Wubi")};
        String on = tr("开", "On"), off = tr("关", "Off");
        List<Object[]> cells = new ArrayList<>();
        cells.add(new Object[]{tr("语言", "Language"), getLangZh() ? "中文" : "日本語", A_LANG});
        // Names are indexed by InputScheme ordinal, so they follow the enum's order.
        cells.add(new Object[]{tr("输入方式", "Input"), schemeNames[inputScheme.ordinal()], A_SCHEME});
        cells.add(new Object[]{tr("键盘顺序", "Keyboard order"), enQwerty ? "QWERTY" : tr("字母序", "Alphabetical"), A_ORDER});
        cells.add(new Object[]{tr("左右手", "Hand"), leftHanded ? tr("左手", "Left") : tr("右手", "Right"), A_HAND});
        cells.add(new Object[]{tr("键盘形状", "Fan shape"), fanCircle ? tr("圆", "Circle") : tr("扇", "Fan"), A_SHAPE});
        cells.add(new Object[]{tr("主题", "Theme"), String.valueOf(themeIdx + 1), A_THEME});
        cells.add(new Object[]{tr("键盘背景", "Backdrop"), bgIdx == -1 ? tr("无", "None") : bgIdx == 99 ? tr("照片", "photo") : bgIdx == 26 ? tr("每日", "daily") : String.valueOf(bgIdx + 1), A_BG});
        cells.add(new Object[]{tr("我的照片", "My photo"), "", A_PHOTO});
        cells.add(new Object[]{tr("立体按键", "3D keys"), depthUser > 0 ? on : off, A_DEPTH});
        cells.add(new Object[]{tr("按键音", "Key sound"), soundOn ? "♪" + (soundStyle + 1) : off, A_SOUND});
        cells.add(new Object[]{tr("广告", "Ads"), promotionsEnabled ? on : off, A_ADS});
        cells.add(new Object[]{tr("备忘", "Memos"), "", A_MEMO});
        cells.add(new Object[]{tr("常用语", "Phrases"), "", A_PHRASES});
        cells.add(new Object[]{tr("纪念日", "Anniversaries"), "", A_ANNIV});
        cells.add(new Object[]{tr("帮助", "Help"), "", A_HELP});
        cells.add(new Object[]{tr("分享扇韵", "Share FanYun"), "", A_SHARE});
        if (updateVersionName != null) cells.add(new Object[]{tr("更新", "Update"), updateVersionName, A_UPDATE});
        cells.add(new Object[]{tr("切换键盘", "Switch keyboard"), "", A_SWITCH});
        // Three columns, rows rounded up; example 17 cells → (17 + 2) / 3 = 6 rows, and the update
        // cell makes 18, still 6.
        int cols = 3, rows = (cells.size() + cols - 1) / cols;
        float cw = area.width() / cols, ch = area.height() / rows;
        for (int i = 0; i < cells.size(); i++) {
            Object[] cell = cells.get(i);
            RectF r = new RectF(area.left + (i % cols) * cw, area.top + (i / cols) * ch, area.left + (i % cols + 1) * cw, area.top + (i / cols + 1) * ch);
            String value = (String) cell[1];
            // An empty value passes null, so the button centres a single line.
            button(c, r, (String) cell[0], value.isEmpty() ? null : value, (Integer) cell[2]);
        }
    }

    void drawShare(Canvas c, int w) {
        RectF area = overlayArea(c, w, tr("分享扇韵", "Share FanYun"));
        // The code square takes 70% of the height or 45% of the width, whichever is smaller; sizes
        // here are dp, not layout units.
        float side = Math.min(area.height() * 0.7f, area.width() * 0.45f), left = area.left + 12f * density;
        RectF qr = new RectF(left, area.top, left + side, area.top + side);
        fill.setShader(null);
        fill.setColor(0xFFFFFFFF);
        c.drawRect(qr, fill);
        text.setTextSize(13f * density);
        text.setColor(dimColor);
        if (shareQr != null) {
            c.drawBitmap(shareQr, null, qr, new Paint(Paint.FILTER_BITMAP_FLAG));
        } else {
            text.setColor(0xFF5F6368);
            c.drawText(tr("二维码加载中…", "Loading QR…"), qr.centerX(), qr.centerY(), text);
            text.setColor(dimColor);
        }
        text.setTextAlign(Paint.Align.LEFT);
        c.drawText(tr("扫码安装扇韵", "Scan to install FanYun"), left, qr.bottom + 18f * density, text);
        text.setTextAlign(Paint.Align.CENTER);
        float bx = qr.right + 16f * density, bh = Math.min(48f * density, area.height() / 3);
        button(c, new RectF(bx, area.top, area.right - 8f * density, area.top + bh), tr("分享链接", "Share link"), null, A_SHARE_LINK);
        button(c, new RectF(bx, area.top + bh + 8f * density, area.right - 8f * density, area.top + 2 * bh + 8f * density), tr("返回", "back"), null, A_BACK);
    }

    /** The overlay's panel over the keyboard with a title and a close button; returns the room below the title, in px. */
    RectF overlayArea(Canvas c, int w, String title) {
        // From the keyboard's top, never above the view, to its bottom: it covers the keys but not
        // the empty band the lift leaves.
        RectF area = new RectF(0f, Math.max(0f, Y(0f)), w, Y(CONTENT_H));
        fill.setShader(null);
        fill.setColor(bgColor);
        c.drawRect(area, fill);
        float th = 36f * density;
        text.setTextAlign(Paint.Align.LEFT);
        text.setTextSize(16f * density);
        text.setColor(textColor);
        text.setFakeBoldText(true);
        c.drawText(title, 14f * density, area.top + th * 0.65f, text);
        text.setFakeBoldText(false);
        text.setTextAlign(Paint.Align.CENTER);
        button(c, new RectF(w - th * 1.4f, area.top + 2f, w - 2f, area.top + th - 2f), "✕", null, A_CLOSE);
        return new RectF(area.left + 4f, area.top + th, area.right - 4f, area.bottom - 4f);
    }

    /** A settings button in px: its name, and its value below when it has one. */
    void button(Canvas c, RectF r, String name, String value, int action) {
        RectF inner = new RectF(r.left + 3f * density, r.top + 3f * density, r.right - 3f * density, r.bottom - 3f * density);
        fill.setShader(null);
        fill.setColor(keyColor);
        c.drawRoundRect(inner, 8f * density, 8f * density, fill);
        text.setColor(textColor);
        text.setTextSize(13f * density);
        // Shrinks only: the factor is capped at 1.
        float size = text.getTextSize() * Math.min(1f, (inner.width() - 6f * density) / Math.max(1f, text.measureText(name)));
        text.setTextSize(size);
        if (value == null) {
            c.drawText(name, inner.centerX(), inner.centerY() + size * 0.35f, text);
        } else {
            c.drawText(name, inner.centerX(), inner.centerY() - size * 0.3f, text);
            text.setColor(accentColor);
            c.drawText(value, inner.centerX(), inner.centerY() + size * 1.05f, text);
        }
        // Bounds are already px, hence IDENTITY; these are added after frozen is cleared, so they
        // count.
        hits.add(new TouchHit(inner, new ViewKey(action), null, 0f, 0f, false, name, inner.centerX(), inner.centerY(), IDENTITY, true, null));
    }

    // ===== touch =====

    TouchHit findHit(float x, float y) {
        // First pass: exact containment, in the order the hits were added.
        for (Object o : hits) {
            if (((TouchHit) o).contains(x, y)) return (TouchHit) o;
        }
        // Under an overlay only exact hits count.
        if (overlay != 0) return null;
        // A touch in the gap between keys goes to the nearest key within a few units.
        ScoredPairFunction distance = new ScoredPairFunction(x, y, 0);
        Pair<?, ?> best = null;
        for (Object o : hits) {
            // Only hits the mapper accepts take part in the nearest-key pass.
            if (!(Boolean) CandidateMapper.HAS_VALUE_MAPPER.invoke(o)) continue;
            Pair<?, ?> scored = (Pair<?, ?>) distance.invoke(o);
            if (best == null || (Float) scored.getSecond() < (Float) best.getSecond()) best = scored;
        }
        // The nearest hit wins when its score is under 6; otherwise the touch hits nothing.
        return best != null && (Float) best.getSecond() < 6f ? (TouchHit) best.getFirst() : null;
    }

    PanelMode zoneAt(float x, float y) {
        // Any overlay turns the whole view into SETTINGS, so no hold gesture starts under it.
        if (overlay != 0) return PanelMode.SETTINGS;
        for (int i = 0; i < regions.size(); i++) {
            // First matching region in the order frame added them.
            if (((HitRegion) regions.get(i)).hitTest(x, y)) return regionModes.get(i);
        }
        return PanelMode.BLANK;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Rebuilds hits and regions for the current state before looking up the down
                // point.
                frame(scratch());
                downX = x;
                downY = y;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                moved = false;
                held = false;
                photoGesture = false;
                repeating = false;
                gesture.startTime = event.getEventTime();
                gesture.gesture = GestureMode.NONE;
                gesture.target = zoneAt(x, y);
                gesture.progress = 0f;
                downHit = findHit(x, y);
                downAngle = angleAt(x, y);
                ringStartAtDown = ringStart;
                if (downHit != null) {
                    pressedKey = downHit.key;
                    pressedText = downHit.label;
                }
                // DELETE starts the repeat timer instead of the hold; under an overlay neither
                // starts.
                if (downHit != null && downHit.key == ActionKey.DELETE) {
                    uiHandler.postDelayed(repeatTask, 400L);
                } else if (gesture.target != PanelMode.SETTINGS) {
                    uiHandler.postDelayed(holdTask, 450L);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // 10 dp of slop before a touch counts as moved.
                if (!moved && GeometryUtils.distance(x, y, downX, downY) > 10f * density) {
                    moved = true;
                    // Once moving, a pending hold or repeat that has not started is cancelled.
                    if (!held) uiHandler.removeCallbacks(holdTask);
                    if (!repeating) uiHandler.removeCallbacks(repeatTask);
                    // A drag that starts on the ring without a hold scrubs it.
                    if (!held && gesture.target == PanelMode.SUG) gesture.gesture = GestureMode.ARC;
                    // Clearing pressedKey unlights the key once the touch has become a gesture.
                    if (gesture.gesture != GestureMode.NONE || held) pressedKey = null;
                }
                onDrag(event, x, y);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                uiHandler.removeCallbacks(holdTask);
                uiHandler.removeCallbacks(repeatTask);
                pressedKey = null;
                // Read before the reset so onLift can tell a repeating delete from a tap.
                boolean wasRepeating = repeating;
                repeating = false;
                onLift(event, x, y, wasRepeating);
                ringFocus = -1;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Two fingers on a photo background zoom the photo.
                if (bgIdx == 99 && overlay == 0 && event.getPointerCount() == 2) {
                    // A second finger on the photo cancels the hold and turns the touch into a
                    // zoom.
                    uiHandler.removeCallbacks(holdTask);
                    held = true;
                    pressedKey = null;
                    gesture.gesture = GestureMode.RADIAL;
                    photoGesture = true;
                    // The zoom starts from the current crop scale.
                    gesture.startValue = photoCrop().scale;
                    // The spread at the second finger's down, at least 1 px, is the zoom's base
                    // distance.
                    gesture.progress = Math.max(1f, spread(event));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                uiHandler.removeCallbacks(holdTask);
                uiHandler.removeCallbacks(repeatTask);
                repeating = false;
                pressedKey = null;
                ringFocus = -1;
                gesture.gesture = GestureMode.NONE;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** A hold without moving: on the ring it starts resizing, elsewhere moving the keyboard. */
    void onHold() {
        held = true;
        pressedKey = null;
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The pivot in screen px, for the resize gesture's distances.
        pivotRawX = location[0] + X(cx);
        pivotRawY = location[1] + Y(cy);
        PanelMode zone = gesture.target;
        // Only a hold on the visible photo beside the keys drags the photo.
        if (GeometryUtils.detectInputMode(downHit != null, zone == PanelMode.SUG, zone == PanelMode.SIDE, zone == PanelMode.BOTTOM, bgIdx == 99) == DetectedType.PHOTO) {
            // Held on the photo showing beside the keys: drag the photo sideways.
            gesture.gesture = GestureMode.PAN;
            photoGesture = true;
            gesture.startValue = photoCrop().offsetX;
        } else if (zone == PanelMode.SUG) {
            gesture.gesture = GestureMode.RADIAL;
            // Resizing starts from the current scale.
            gesture.startValue = scaleFactor;
        } else {
            // Any other hold moves the keyboard, starting from its current offsets.
            gesture.gesture = GestureMode.PAN;
            startOffX = offsetXN;
            startOffY = offsetYN;
        }
        invalidate();
    }

    void onDrag(MotionEvent event, float x, float y) {
        float rawX = event.getRawX(), rawY = event.getRawY();
        if (photoGesture && gesture.gesture == GestureMode.PAN) {
            // Dragging across the full width moves offsetX by 2, the whole range; the photo
            // follows the finger, and a drag right of half the width from 0 gives −1.
            photoCrop().offsetX = Math.max(-1f, Math.min(1f, gesture.startValue - 2f * (rawX - downRawX) / getWidth()));
            invalidate();
        } else if (photoGesture) {
            // Zoom in proportion to the spread since the second finger came down, held in 1..3.
            if (event.getPointerCount() > 1) photoCrop().scale = Math.max(1f, Math.min(3f, gesture.startValue * spread(event) / gesture.progress));
            invalidate();
        } else if (gesture.gesture == GestureMode.RADIAL) {
            float r0 = GeometryUtils.distance(downRawX, downRawY, pivotRawX, pivotRawY), r = GeometryUtils.distance(rawX, rawY, pivotRawX, pivotRawY);
            // Scale follows the distance from the pivot; example start 0.8 with the finger going
            // from 200 to 250 px away → 1.0.
            scaleFactor = Math.max(0.5f, Math.min(1.5f, gesture.startValue * r / Math.max(1f, r0)));
            requestLayout();
            invalidate();
        } else if (gesture.gesture == GestureMode.PAN) {
            // Example: a drag right of a quarter of the width from 0 → 0.25; a drag up of 10% of
            // the screen height → offsetYN 0.1, the minus turning upward into a positive lift.
            offsetXN = Math.max(-0.5f, Math.min(0.5f, startOffX + (rawX - downRawX) / getWidth()));
            offsetYN = Math.max(0f, Math.min(0.5f, startOffY - (rawY - downRawY) / getResources().getDisplayMetrics().heightPixels));
            requestLayout();
            invalidate();
        } else if (gesture.gesture == GestureMode.ARC) {
            // Scrubbing: the ring turns against the finger, so the word under it changes as it slides.
            int n = suggestions.size();
            // Scrolls only when some candidates are hidden; each 0.1 rad of finger turn is one
            // step.
            if (n > ringVisible) {
                int steps = Math.round((angleAt(x, y) - downAngle) / 0.1f);
                // floorMod keeps the start in 0..n−1 both ways; example start 2, −5 steps, n 10 →
                // 7.
                ringStart = Math.floorMod(ringStartAtDown + steps, n);
            }
            // Re-frames so the hits match the new ringStart before looking up the finger.
            frame(scratch());
            TouchHit hit = findHit(x, y);
            // The finger must be over the ring itself for a candidate to gain focus.
            ringFocus = hit != null && zoneAt(x, y) == PanelMode.SUG ? indexOfSuggestion(hit) : -1;
            gesture.progress = angleAt(x, y) - downAngle;
            invalidate();
        }
    }

    static float spread(MotionEvent event) {
        return GeometryUtils.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /** The photo background's crop: sideways offset -1..1 and zoom 1..3, kept with the frame cache. */
    CachedPicture photoCrop() {
        if (cachedFrame == null) cachedFrame = new CachedPicture();
        return cachedFrame;
    }

    int indexOfSuggestion(TouchHit hit) {
        // The key is matched by identity and the label by text; −1 when none matches.
        for (int i = 0; i < suggestions.size(); i++) {
            if (suggestions.get(i).key == hit.key && suggestions.get(i).text.equals(hit.label)) return i;
        }
        return -1;
    }

    void onLift(MotionEvent event, float x, float y, boolean wasRepeating) {
        GestureMode mode = gesture.gesture;
        gesture.gesture = GestureMode.NONE;
        // A delete press emits one delete only as a plain tap; a repeat has already deleted, and a
        // move cancels.
        if (downHit != null && downHit.key == ActionKey.DELETE) {
            if (!wasRepeating && !moved) emit(ActionKey.DELETE);
            return;
        }
        // Photo changes stay in the crop and are not reported.
        if (photoGesture) return;
        // A finished resize or move reports its final value once, on lift.
        if (mode == GestureMode.RADIAL && moved) {
            if (onScaleChanged != null) onScaleChanged.invoke(scaleFactor);
            return;
        }
        if (mode == GestureMode.PAN && moved) {
            if (onOffsetChanged != null) onOffsetChanged.invoke(offsetYN);
            if (onOffsetXChanged != null) onOffsetXChanged.invoke(offsetXN);
            return;
        }
        // A press held without moving is still a tap.
        if (held && moved) return;
        // Rebuilds hits before the lift lookups.
        frame(scratch());
        if (mode == GestureMode.ARC) {
            // Lifting on the ring picks the word under the finger; sliding off the ring first cancels.
            TouchHit hit = findHit(x, y);
            // Lifting off the ring picks nothing.
            if (hit != null && zoneAt(x, y) == PanelMode.SUG) emit(hit.key);
            return;
        }
        float dx = x - downX, dy = y - downY;
        if (moved) {
            // A swipe needs 40 dp sideways, 1.5 times the vertical travel, and a start on the fan;
            // example dx 60 dp, dy 30 dp → swipe.
            if (Math.abs(dx) > 40f * density && Math.abs(dx) > 1.5f * Math.abs(dy)
                    && gesture.target == PanelMode.KEYS) {
                swipe(dx < 0);
            }
            return;
        }
        TouchHit hit = findHit(x, y);
        if (hit == null) {
            if (gesture.target == PanelMode.BLANK) {
                // Two taps on the blank side beside the fan swap hands.
                if (event.getEventTime() - lastBlankTap < 350L && GeometryUtils.distance(x, y, lastBlankX, lastBlankY) < 60f * density) {
                    // Cleared so a third tap does not count as a second double tap.
                    lastBlankTap = 0L;
                    applyLeftHanded(!leftHanded);
                } else {
                    lastBlankTap = event.getEventTime();
                    lastBlankX = x;
                    lastBlankY = y;
                }
            }
            return;
        }
        // The view's own rows are handled here; every other key goes to the listener.
        if (hit.key instanceof ViewKey) {
            act(((ViewKey) hit.key).action);
        } else {
            emit(hit.key);
        }
    }

    /** Left: next page, or the finals on the pinyin initials. Right: back a page, to the initials, or to the panel before. */
    void swipe(boolean left) {
        int pages = fanPages().size();
        if (panel == PanelType.PINYIN && inputScheme == InputScheme.FAN) {
            // Finals are showing when the hub offers to go back to initials or the first grid key
            // is a final.
            boolean finals = hubKey == ActionKey.TO_INITIALS || !gridKeys.isEmpty() && gridKeys.get(0).key instanceof FinalPart;
            // Inside finals a swipe pages first while there is a page that way.
            if (finals && (left ? fanPage + 1 < pages : fanPage > 0)) {
                turnPage(fanPage + (left ? 1 : -1));
            } else if (left != finals) {
                fanPage = 0;
                emit(left ? ActionKey.TO_FINALS : ActionKey.TO_INITIALS);
            }
        } else if (pages > 1 || !left) {
            Integer next = GeometryUtils.stepIndex(fanPage, pages, left);
            // null from stepIndex means going back to the panel before.
            if (next == null) {
                emit(ActionKey.PANEL_BACK);
            } else if (next != fanPage) {
                turnPage(next);
            }
        }
    }

    void turnPage(int page) {
        fanPage = page;
        animStart = 0f;
        animTarget = 1f;
        animProgress = 0f;
        animValue = 0f;
        // Starts the fade-in on the next animation frame.
        postOnAnimation(pageAnimator);
        invalidate();
    }

    void emit(ImeKey key) {
        // The click sounds before the listener runs, and also when no listener is set.
        click();
        if (listener != null) listener.onSelected(key);
    }

    void startScreen(Class<?> screen) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context is not an
        // Activity.
        getContext().startActivity(new Intent(getContext(), screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** What the view's own hits do: settings rows, the date card, the badge, the promotion. */
    void act(int action) {
        switch (action) {
            case A_LANG: {
                List<Pair<String, String>> languages = getLanguages();
                int i = 0;
                while (i < languages.size() && !languages.get(i).getFirst().equals(lang)) i++;
                // An unknown current code leaves i at the list size, and (2 + 1) % 2 picks index
                // 1.
                String code = languages.get((i + 1) % languages.size()).getFirst();
                switchLang(code);
                if (onLangChanged != null) onLangChanged.invoke(code);
                // NAV_NEXT changes nothing in the controller but makes it draw the panel again.
                emit(ActionKey.NAV_NEXT);
                break;
            }
            case A_SCHEME: {
                List<InputScheme> schemes = InputScheme.available;
                // A scheme missing from the list gives indexOf −1 and picks the first.
                emit(new LayoutOption(schemes.get((schemes.indexOf(inputScheme) + 1) % schemes.size())));
                break;
            }
            case A_ORDER:
                emit(new EnOrder(!enQwerty));
                break;
            case A_HAND:
                applyLeftHanded(!leftHanded);
                break;
            case A_SHAPE:
                fanCircle = !fanCircle;
                if (onFanShapeChanged != null) onFanShapeChanged.invoke(fanCircle);
                break;
            case A_THEME: {
                ArrayList<Integer> themes = new ArrayList<>(ImePrefs.LIGHT_TAG_IDS);
                themes.addAll(ImePrefs.DARK_TAG_IDS);
                Collections.sort(themes);
                // A sorted union of light and dark ids; a theme in neither gives indexOf −1 and
                // restarts at the smallest.
                int next = themes.get((themes.indexOf(themeIdx) + 1) % themes.size());
                setThemeIdx(next);
                if (onThemeChanged != null) onThemeChanged.invoke(next);
                break;
            }
            case A_BG: {
                // Cycles −1 → 0 → … → 26 → −1; the photo also goes to −1.
                int next = bgIdx == 99 || bgIdx >= 26 ? -1 : bgIdx + 1;
                setBgIdx(next);
                savedBgIdx = next;
                if (onBgChanged != null) onBgChanged.invoke(next);
                break;
            }
            case A_PHOTO:
                if (onPickBackground != null) onPickBackground.invoke();
                break;
            case A_DEPTH:
                depthUser = depthUser > 0 ? 0 : 1;
                if (onDepthChanged != null) onDepthChanged.invoke(depthUser);
                break;
            case A_SOUND:
                // Cycle off → style 0 → style 1 → off; example on at style 1: 2 is not below 2, so
                // sound turns off and the style resets to 0.
                soundStyle = soundOn ? soundStyle + 1 : 0;
                soundOn = soundStyle < soundIds.length;
                if (!soundOn) soundStyle = 0;
                if (onSoundChanged != null) onSoundChanged.invoke(soundOn, soundStyle);
                // Plays the newly chosen style at once, or nothing when just turned off.
                click();
                break;
            case A_ADS:
                promotionsEnabled = !promotionsEnabled;
                if (onPromotionsChanged != null) onPromotionsChanged.invoke(promotionsEnabled);
                break;
            case A_MEMO:
                if (onMemo != null) onMemo.invoke();
                break;
            case A_PHRASES:
                startScreen(PhrasesActivity.class);
                break;
            case A_ANNIV:
                startScreen(AnniversaryActivity.class);
                break;
            case A_HELP:
                startScreen(HelpActivity.class);
                break;
            case A_SHARE:
                overlay = 2;
                if (onShareOpen != null) onShareOpen.invoke();
                break;
            case A_UPDATE:
                if (onUpdateClick != null) onUpdateClick.invoke();
                break;
            case A_SWITCH:
                overlay = 0;
                emit(ActionKey.SWITCH_IME);
                break;
            case A_CLOSE:
                overlay = 0;
                break;
            case A_SHARE_LINK:
                if (onShare != null) onShare.invoke();
                break;
            case A_BACK:
                overlay = 1;
                break;
            case A_PROMO: {
                // The same item the line shows, picked by hintIdx; without a url or onAdClick the
                // general promotion callback runs.
                AdItem ad = adCarousel.isEmpty() ? null : adCarousel.get(Math.floorMod(hintIdx, adCarousel.size()));
                if (ad != null && ad.url != null && onAdClick != null) {
                    onAdClick.invoke(ad.url);
                } else if (onPromotionClick != null) {
                    onPromotionClick.invoke();
                }
                break;
            }
            default:
                break;
        }
        // Every action ends with a layout and redraw, since several change size, shape or overlay.
        requestLayout();
        invalidate();
    }

    // ===== the click sound, generated =====

    void click() {
        if (!soundOn) return;
        loadSounds();
        // floorMod keeps any stored style inside the two ids.
        int id = soundIds[Math.floorMod(soundStyle, soundIds.length)];
        // A sample not loaded yet is marked to play on load instead of being dropped.
        if (loadedSoundIds.contains(id)) {
            playSound(id, 0.38f);
        } else {
            pendingSoundId = id;
            playOnLoad = true;
        }
    }

    /** Two short clicks (a bright and a soft one) written as WAV files and loaded into a SoundPool. */
    void loadSounds() {
        // Built once; later calls return at once.
        if (soundPool != null) return;
        soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
        for (int style = 0; style < soundIds.length; style++) {
            // 28 ms at 22 050 Hz is 617 samples; style 0 sounds at 1900 Hz, style 1 at 760 Hz.
            int rate = 22050, n = rate * 28 / 1000, hz = style == 0 ? 1900 : 760;
            // A 44-byte WAV header plus 2 bytes per 16-bit mono sample.
            ByteBuffer wav = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
            // RIFF size is 36 plus the data; the fmt chunk of 16 bytes gives PCM, one channel, the
            // rate, 2·rate bytes per second, 2-byte frames and 16 bits.
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
            // A sine that decays to e^−6 of its start by the last sample, with a peak of 14 000.
            for (int i = 0; i < n; i++) wav.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * Math.exp(-i * 6.0 / n) * 14000));
            try {
                // createTempFile gives each call a new name in the cache directory.
                File file = File.createTempFile("click" + style, ".wav", getContext().getCacheDir());
                Files.write(file.toPath(), wav.array());
                soundIds[style] = soundPool.load(file.getPath(), 1);
                pendingSoundFiles.put(soundIds[style], file);
            } catch (IOException e) {
                // A failed write leaves id 0 for that style.
                soundIds[style] = 0;
            }
        }
    }

    // ===== getters and setters =====

    public SelectionListener getListener() { return listener; }
    public void setListener(SelectionListener value) { listener = value; }
    public boolean getLeftHanded() { return leftHanded; }
    /**
     * Unlike applyLeftHanded, sends no onHandChanged report.
     */
    public void setLeftHanded(boolean value) { leftHanded = value; invalidate(); }
    public String getLang() { return lang; }
    public void setLang(String value) { lang = value; invalidate(); }
    public boolean getLangZh() { return "zh".equals(lang); }
    public boolean getLangJa() { return "ja".equals(lang); }
    /**
     * These three enter the measured height, hence requestLayout.
     */
    public void setScaleFactor(float value) { scaleFactor = value; requestLayout(); }
    public void setScaleU(float value) { scaleU = value; requestLayout(); }
    public void setFitScale(float value) { fitScale = value; requestLayout(); }
    public int getLayoutMode() { return layoutMode; }
    public void setLayoutMode(int value) { layoutMode = value; }
    public void setNormalMode(boolean value) { }
    public boolean getFanCircle() { return fanCircle; }
    /**
     * Turning sound on posts deferredTask, which loads the clicks.
     */
    public void setSoundOn(boolean value) { soundOn = value; if (value) uiHandler.post(deferredTask); }
    public void setSoundStyle(int value) { soundStyle = value; }
    public boolean getEnQwerty() { return enQwerty; }
    public void setEnQwerty(boolean value) { enQwerty = value; }
    public InputScheme getInputScheme() { return inputScheme; }
    public void setInputScheme(InputScheme value) { inputScheme = value; }
    @Override public void setThemeIdx(int value) { themeIdx = value; invalidate(); }
    public void setDepthUser(int value) { depthUser = value; invalidate(); }
    /**
     * Drops the cached picture so the next frame renders the new background.
     */
    @Override public void setBgIdx(int value) { bgIdx = value; cachedBackground = null; invalidate(); }
    public int getSavedBgIdx() { return savedBgIdx; }
    public void setSavedBgIdx(int value) { savedBgIdx = value; }
    public void setWinHEcho(int value) { winHEcho = value; }
    public void setOffsetYN(float value) { offsetYN = value; requestLayout(); }
    /**
     * offsetXN moves content only, so a redraw is enough; offsetYN changes the height and needs a
     * layout.
     */
    public void setOffsetXN(float value) { offsetXN = value; invalidate(); }
    public boolean getPromotionsEnabled() { return promotionsEnabled; }
    public void setPromotionsEnabled(boolean value) { promotionsEnabled = value; invalidate(); }
    /**
     * null becomes "", so drawBlankSide always has a string to test.
     */
    public void setPromotionText(String value) { promotionText = value == null ? "" : value; invalidate(); }
    public void setAdCarousel(List<AdItem> value) { adCarousel = value; invalidate(); }
    public void setUpdateVersionName(String value) { updateVersionName = value; invalidate(); }
    public void setMemos(List<String> value) { memos = value; invalidate(); }
    public Bitmap getShareQr() { return shareQr; }
    public void setShareQr(Bitmap value) { shareQr = value; invalidate(); }
    public void setSugPos(BorderSide value) { }
    public PanelType getPanel() { return panel; }
    public void setPanel(PanelType value) { panel = value; }
    public int getHintIdx() { return hintIdx; }
    public void setHintIdx(int value) { hintIdx = value; }

    public void setOnLangChanged(Function1 value) { onLangChanged = value; }
    public void setOnScaleChanged(Function1 value) { onScaleChanged = value; }
    public void setOnScaleUChanged(Function1 value) { onScaleUChanged = value; }
    public void setOnSoundChanged(Function2 value) { onSoundChanged = value; }
    public void setOnFanShapeChanged(Function1 value) { onFanShapeChanged = value; }
    public Function1 getOnEnOrderChanged() { return onEnOrderChanged; }
    public void setOnEnOrderChanged(Function1 value) { onEnOrderChanged = value; }
    public void setOnLayoutChanged(Function1 value) { }
    public void setOnPromotionsChanged(Function1 value) { onPromotionsChanged = value; }
    public void setOnMemo(Function0 value) { onMemo = value; }
    public void setOnUpdateClick(Function0 value) { onUpdateClick = value; }
    public void setOnPromotionClick(Function0 value) { onPromotionClick = value; }
    public void setOnAdClick(Function1 value) { onAdClick = value; }
    public void setOnFitChanged(Function1 value) { onFitChanged = value; }
    public void setOnWinH(Function1 value) { onWinH = value; }
    public void setOnOffsetChanged(Function1 value) { onOffsetChanged = value; }
    public void setOnOffsetXChanged(Function1 value) { onOffsetXChanged = value; }
    public void setOnHandChanged(Function1 value) { onHandChanged = value; }
    public Function1 getOnSchemeChanged() { return onSchemeChanged; }
    public void setOnSchemeChanged(Function1 value) { onSchemeChanged = value; }
    public void setOnThemeChanged(Function1 value) { onThemeChanged = value; }
    public void setOnDepthChanged(Function1 value) { onDepthChanged = value; }
    public void setOnBgChanged(Function1 value) { onBgChanged = value; }
    public void setOnPickBackground(Function0 value) { onPickBackground = value; }
    public void setOnShareOpen(Function0 value) { onShareOpen = value; }
    public void setOnShare(Function0 value) { onShare = value; }

    /**
     * The controller-state setters from here on store without redrawing; a change shows at the
     * next frame.
     */
    public List<Label> getSuggestions() { return suggestions; }
    /**
     * A new list restarts the ring at its first candidate.
     */
    public void setSuggestions(List<Label> value) { suggestions = value; ringStart = 0; }
    public ImeKey getHubKey() { return hubKey; }
    public void setHubKey(ImeKey value) { hubKey = value; }
    public String getHubText() { return hubText; }
    public void setHubText(String value) { hubText = value; }
    public List<Label> getGridKeys() { return gridKeys; }
    public void setGridKeys(List<Label> value) { gridKeys = value; }
    public List<Label> getPageKeys() { return pageKeys; }
    public void setPageKeys(List<Label> value) { pageKeys = value; }
    public List<List<Label>> getPageRings() { return pageRings; }
    public void setPageRings(List<List<Label>> value) { pageRings = value; }
    public List<List<Label>> getFinalGroups() { return finalGroups; }
    public void setFinalGroups(List<List<Label>> value) { finalGroups = value; }
    public int[] getFinalsCounts() { return finalsCounts; }
    public void setFinalsCounts(int[] value) { finalsCounts = value; }
    public boolean getFinalsOnePerRing() { return finalsOnePerRing; }
    public void setFinalsOnePerRing(boolean value) { finalsOnePerRing = value; }
    public String getFinalsVowelOrder() { return finalsVowelOrder; }
    public void setFinalsVowelOrder(String value) { finalsVowelOrder = value; }
    public boolean getInnerRadial() { return innerRadial; }
    public void setInnerRadial(boolean value) { innerRadial = value; }
    public boolean getFanPaged() { return fanPaged; }
    public void setFanPaged(boolean value) { fanPaged = value; }
    public int getFanPage() { return fanPage; }
    public void setFanPage(int value) { fanPage = value; }
    public List<Label> getExtRing() { return extRing; }
    public void setExtRing(List<Label> value) { extRing = value; }
    public List<Label> getCandidates() { return candidates; }
    public void setCandidates(List<Label> value) { candidates = value; }
    public String getPreedit() { return preedit; }
    public void setPreedit(String value) { preedit = value; }
    public String getPreeditSyllable() { return preeditSyllable; }
    public void setPreeditSyllable(String value) { preeditSyllable = value; }
    public String getEditorPreview() { return editorPreview; }
    public void setEditorPreview(String value) { editorPreview = value; }
    public boolean getHasEditorText() { return hasEditorText; }
    public void setHasEditorText(boolean value) { hasEditorText = value; }
    public int getCapsMode() { return capsMode; }
    public void setCapsMode(int value) { capsMode = value; }
    public boolean getChainPinyin() { return chainPinyin; }
    public void setChainPinyin(boolean value) { chainPinyin = value; }
    public boolean getEnterSends() { return enterSends; }
    public void setEnterSends(boolean value) { enterSends = value; }
}
