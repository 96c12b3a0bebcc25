/*
 * Robolectric tests with native graphics. They drive the keyboard view by label or by coordinates
 * through ImeHarness, then check the editor text, preferences, panels and drawn pixels. Static
 * helpers, shared with the other test classes, open the settings overlay and tap labels in turn.
 * Others turn fan polar positions into view pixels, find ring words' hit areas, move the clock for
 * the date card and sample the bitmap to compare looks. The first group runs whole user flows; the
 * second pins down hit-testing, paging, key repeat and theme cycling.
 */
package app.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.drabero.fanyun.ImeHarness;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The keyboard view's jobs: taps, swipes and holds go through ImeHarness to the view's
 * own onTouchEvent, and each test reads the editor, the prefs or the drawn frame; then the rules
 * the touch jobs rest on. The states are saved as PNGs in the build dir's png/ for looking at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardViewJobsTest {
    /**
     * The png directory sits beside the directory that holds the classpath's
     * robolectric.properties, one level above it.
     */
    static final File PNG = new File(new File(KeyboardViewJobsTest.class.getResource("/robolectric.properties").getPath())
            .getParentFile().getParentFile(), "png");

    static SharedPreferences prefs(ImeHarness h) {
        // The same preferences file the service writes, read through the service's own context.
        return h.ime.getSharedPreferences("ime", Context.MODE_PRIVATE);
    }

    /** Opens the settings overlay with the gear, taps these rows and closes it. */
    static void settings(ImeHarness h, String... rows) {
        // The overlay is closed with ✕ so that later taps reach the keyboard again.
        h.tap("⚙");
        for (String row : rows) h.tap(row);
        h.tap("✕");
    }

    static void png(ImeHarness h, String name) {
        ImeHarness.savePng(h.view, new File(PNG, name + ".png"));
    }

    /** The view point at radius r (layout units) and angle a of the fan the hit belongs to. */
    static float[] at(TouchHit hit, float r, float a) {
        // Polar to layout coordinates: x is mirrored when flip is set, and y grows upward with
        // sin. For example, r = 10 and a = 0 give (centerX - 10, centerY) unflipped and (centerX +
        // 10, centerY) flipped.
        float ux = hit.centerX + (hit.flip ? 1 : -1) * r * (float) Math.cos(a), uy = hit.centerY - r * (float) Math.sin(a);
        // Layout units to view pixels: x is scaled by scale and y by scaleY, each added to its
        // offset.
        return new float[]{hit.transform.offsetX + ux * hit.transform.scale, hit.transform.offsetY + uy * hit.transform.scaleY};
    }

    /** The anniversary lines of the date card at noon of this day, once the keyboard's minute tick has redrawn it. */
    static List<String> dateCardOn(ImeHarness h, int year, int month, int day) {
        // Noon rather than midnight keeps the local date clear of the day boundary.
        SystemClock.setCurrentTimeMillis(LocalDate.of(year, month, day).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        // idle runs the pending redraw so the labels show the new day.
        h.idle();
        List<String> lines = new ArrayList<>();
        // Keeps only birthday and anniversary lines, recognised by their emoji and space prefix.
        for (String label : h.labels()) if (label.startsWith("🎂 ") || label.startsWith("💞 ")) lines.add(label);
        return lines;
    }

    static void tapPolar(ImeHarness h, TouchHit hit, float r, float a) {
        float[] p = at(hit, r, a);
        h.tapAt(p[0], p[1]);
    }

    /** The hit of ring word i (the fan may show the same label). */
    static TouchHit ringHit(ImeHarness h, int i) {
        String word = h.ring().get(i);
        for (Object o : h.view.getHits()) {
            TouchHit hit = (TouchHit) o;
            // The same word may also appear as a fan key. Only a hit whose sector starts beyond
            // FAN_R, on the ring, counts.
            if (hit.label.equals(word) && hit.sector != null && hit.sector.innerRadius > ImeKeyboardView.FAN_R) return hit;
        }
        throw new AssertionError("ring word " + word + " is not drawn");
    }

    /** Taps the keys, candidates or settings rows drawn with these labels, in turn. */
    static void taps(ImeHarness h, String... labels) {
        for (String label : labels) h.tap(label);
    }

    /** A kana row and vowel compose; a word on the ring commits, and space commits the best one. */
    @Test
    public void kanaRowThenKanaThenWord() {
        ImeHarness h = ImeHarness.start();
        taps(h, "か行", "か");
        // 漢字 must be among the candidates for か.
        assertTrue(h.ring().contains("漢字"));
        png(h, "kana");
        h.tap("漢字");
        assertEquals("漢字", h.text());
        taps(h, "か行", "か");
        String best = h.ring().get(0);
        h.tap("スペース");
        // Space committed the first ring word, appended after the earlier 漢字.
        assertEquals("漢字" + best, h.text());
    }

    /**
     * The language row switches to Chinese and back; pinyin gives hanzi, held syllables a phrase
     * and a sentence, and a near spelling (n for l) its fuzzy reading.
     */
    @Test
    public void pinyinHanziPhraseSentenceAndFuzzyReadingAfterSwitchingToChinese() {
        ImeHarness h = ImeHarness.start();
        // 言語 switches from Japanese to Chinese, confirmed by the lang preference.
        settings(h, "言語");
        assertEquals("zh", prefs(h).getString("lang", null));
        taps(h, "n", "i");
        assertEquals(List.of("你", "泥", "尼"), h.ring().subList(0, 3));
        // The fuzzy reading appears with its real spelling in brackets, and tapping it commits 里.
        assertTrue(h.ring().toString(), h.ring().contains("里(li)"));
        taps(h, "里(li)", "n", "i", "h", "ao");
        assertEquals("你好", h.ring().get(0));
        png(h, "pinyin-phrase");
        taps(h, "你好", "j", "in", "t", "ian", "z", "ai", "j", "ian");
        // Four syllables give a sentence as the first candidate.
        assertEquals("今天再见", h.ring().get(0));
        h.tap("空格");
        assertEquals("里你好今天再见", h.text());
        // In Chinese the row reads 语言, and tapping it brings back Japanese and the kana rows.
        settings(h, "语言");
        assertTrue(h.labels().contains("か行"));
    }

    /** Letters follow auto-capitalisation, one-shot shift and caps lock; a completion commits with a space. */
    @Test
    public void englishOnTheLetterPanel() {
        ImeHarness h = ImeHarness.start();
        h.tap("abc");
        taps(h, "H", "e");
        assertTrue(h.ring().contains("Hello"));
        png(h, "letters");
        // One ⇧ capitalises one letter, while two lock caps, shown as ⇪. This yields "Hello OkOK"
        // after the completion's space.
        taps(h, "Hello", "⇧", "O", "k", "⇧", "⇧", "O", "K");
        assertTrue(h.labels().contains("⇪"));
        // After a sentence end the next letter is capital, once.
        h.setText(h.text() + ". ");
        h.tap("Q");
        // After the one automatic capital, the keys show lower case again.
        assertTrue(h.labels().contains("q"));
        assertEquals("Hello OkOK. Q", h.text());
    }

    /** The T9 board chosen in the settings spells digits into words, and comes back after a restart. */
    @Test
    public void t9BoardChosenInTheSettings() {
        ImeHarness h = ImeHarness.start();
        // Starting from Japanese, 言語 goes to Chinese and two taps of 输入方式 reach the T9 board.
        settings(h, "言語", "输入方式", "输入方式");
        taps(h, "6", "4");
        png(h, "t9");
        h.tap("你");
        taps(h, "6", "4", "4", "2", "6");
        assertEquals("ni'hao", h.view.getPreedit());
        h.tap("空格");
        assertEquals("你你好", h.text());
        // The board choice must survive the service being recreated.
        h.restart();
        taps(h, "6", "4");
        assertTrue(h.ring().contains("你"));
    }

    @Test
    public void digitsPunctuationAndEmojiPagesTurnBySwipes() {
        ImeHarness h = ImeHarness.start();
        h.tap("123");
        h.tap("4");
        h.tap("2");
        h.tap(".");
        png(h, "digits");
        h.tap("、。");
        // A left swipe turns to the next page of the current panel.
        h.swipe("left");
        h.tap("?");
        png(h, "punctuation-page2");
        h.tap("☺");
        h.swipe("left");
        png(h, "emoji-page2");
        h.tap("🐶");
        // Each panel's key reached the editor in order.
        assertEquals("42.?🐶", h.text());
    }

    @Test
    public void spaceEnterPasteAndGlobe() {
        // Multi-line, so ⏎ inserts a newline instead of running an action.
        ImeHarness h = ImeHarness.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_NONE);
        h.setText("ab");
        h.tap("スペース");
        h.tap("⏎");
        ((ClipboardManager) h.ime.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "clip"));
        h.tap("📋");
        assertEquals("ab \nclip", h.text());
        // 🌐 toggles between the TOKEN panel with letters and the kana keyboard.
        h.tap("🌐");
        assertEquals(PanelType.TOKEN, h.view.getPanel());
        assertTrue(h.labels().contains("q"));
        h.tap("🌐");
        assertTrue(h.labels().contains("か行"));
    }

    @Test
    public void doubleTapOnTheBlankSideSwapsHands() {
        ImeHarness h = ImeHarness.start();
        // x is the kana row's position before the swap. The double tap lands at a quarter of the
        // width and 60% of the height, on blank space.
        float x = h.center("か行")[0], w = h.view.getWidth(), y = h.view.getHeight() * 0.6f;
        h.tapAt(w * 0.25f, y);
        h.tapAt(w * 0.25f, y);
        assertTrue(prefs(h).getBoolean("left", false));
        // Swapping hands mirrors the layout: a key at x moves to w - x, within one pixel.
        assertEquals(w - x, h.center("か行")[0], 1f);
        h.tap("か行");
        assertTrue(h.labels().contains("か"));
        png(h, "left-handed");
    }

    @Test
    public void holdAndDragResizesOnTheRingAndMovesElsewhere() {
        ImeHarness h = ImeHarness.start();
        int height = h.view.getHeight();
        float[] c = h.center(h.ring().get(0));
        // Starts on the first ring word, with 600 ms before moving in this call against 0 in the
        // ring-scroll test, then moves 200 left; the keyboard grows.
        h.drag(c[0], c[1], 600, -200, 0);
        assertTrue(prefs(h).getFloat("scale", 0f) > 0.9f);
        assertTrue(h.view.getHeight() > height);
        png(h, "enlarged");
        c = h.center("か行");
        // The same held drag starting on a kana row, moved -100 vertically, shifts the keyboard
        // instead: offY turns positive and nothing is typed.
        h.drag(c[0], c[1], 600, 0, -100);
        assertTrue(prefs(h).getFloat("offY", 0f) > 0f);
        assertEquals("", h.text());
    }

    /** The date card shows an entry on its month and day of every year, one on 29 February only in leap years. */
    @Test
    @Config(instrumentedPackages = "app.calc") // so that the view's System.currentTimeMillis follows the test's clock
    public void dateCardShowsAnEntryOnlyOnItsDayOfTheYear() throws Exception {
        ImeHarness h = ImeHarness.start();
        ArrayList<Anniversary> list = new ArrayList<>();
        list.add(new Anniversary("a", "Mum", 1962, 12, 1, AnniversaryKind.BIRTHDAY));
        list.add(new Anniversary("b", "Leap", 2024, 2, 29, AnniversaryKind.ANNIVERSARY));
        // Saved through the keyboard's own store, which the date card reads on its next redraw.
        ImeUtilsKt.saveAnniversaries(h.ime, list);
        // The day before 1 December shows nothing.
        assertEquals(List.of(), dateCardOn(h, 2030, 11, 30));
        assertEquals(List.of("🎂 Mum"), dateCardOn(h, 2030, 12, 1));
        png(h, "date-card-anniversary");
        // 2031 is not a leap year, so the 29 February entry shows neither on 28 February nor on 1
        // March.
        assertEquals(List.of(), dateCardOn(h, 2031, 2, 28));
        assertEquals(List.of(), dateCardOn(h, 2031, 3, 1));
        // 2032 is a leap year, so the entry shows on its own day.
        assertEquals(List.of("💞 Leap"), dateCardOn(h, 2032, 2, 29));
    }

    // ===== the rules the touch jobs rest on =====

    /** A drag along the ring turns it under the finger; lifting picks the word then under the finger. */
    @Test
    public void draggingAlongTheRingScrollsItAndLiftPicks() {
        ImeHarness h = ImeHarness.start();
        settings(h, "言語");
        List<String> words = h.ring();
        TouchHit hit = ringHit(h, 1);
        float[] from = h.center(words.get(1));
        // The target is at the middle radius of word 1's sector, 0.35 radians further round than
        // its middle angle.
        float[] to = at(hit, (hit.sector.innerRadius + hit.sector.outerRadius) / 2, (hit.sector.startAngle + hit.sector.endAngle) / 2 + 0.35f);
        String there = null;
        // Records which label lies under the end point before the drag moves anything.
        for (Object o : h.view.getHits()) if (((TouchHit) o).contains(to[0], to[1])) there = ((TouchHit) o).label;
        h.drag(from[0], from[1], 0, to[0] - from[0], to[1] - from[1]);
        assertTrue(h.text(), words.contains(h.text()));
        // The committed word is on the ring, yet is neither the label that lay at the end point
        // beforehand nor the word first pressed, so the ring must have turned.
        assertNotEquals(there, h.text());
        assertNotEquals(words.get(1), h.text());
    }

    /** Taps in the gap between fan and ring go to the nearer key; taps beside the border of two ring words to the word they are on. */
    @Test
    public void touchesAtTheRingAndFanBordersHitTheKeyNearest() {
        ImeHarness h = ImeHarness.start();
        h.tap("か行");
        h.tap("か");
        List<String> words = h.ring();
        TouchHit first = ringHit(h, 0);
        // 0.8 units inside the first ring word's inner edge, in the gap toward the fan; the tap
        // still commits that word.
        tapPolar(h, first, first.sector.innerRadius - 0.8f, first.sector.endAngle - 0.01f);
        assertEquals(words.get(0), h.text());
        TouchHit row = h.find("さ行");
        // 0.8 units outside the さ row's outer edge still selects that row, shown by す appearing.
        tapPolar(h, row, row.sector.outerRadius + 0.8f, row.sector.startAngle + 0.01f);
        assertTrue(h.labels().contains("す"));
        words = h.ring();
        TouchHit second = ringHit(h, 1);
        // Half a unit inside word 1's outer edge, 0.01 radians from its border; the tap commits
        // word 1 after the first word.
        tapPolar(h, second, second.sector.outerRadius - 0.5f, second.sector.startAngle + 0.01f);
        assertEquals(first.label + words.get(1), h.text());
    }

    /** Swipes page within a panel, stop at its last page, and from the first page go back to the panel before. */
    @Test
    public void pagingStopsAtTheLastPageAndLeavesFromTheFirst() {
        ImeHarness h = ImeHarness.start();
        h.tap("、。");
        h.swipe("left");
        h.swipe("left");
        // The second left swipe changes nothing, so page 1 is the last page.
        assertEquals(1, h.view.getFanPage());
        assertTrue(h.labels().contains("?"));
        h.swipe("right");
        assertEquals(0, h.view.getFanPage());
        h.swipe("right");
        assertEquals(PanelType.PINYIN, h.view.getPanel());
    }

    /** A tap deletes once, a short press too, and the repeat of a long press stops when the finger lifts or the touch is cancelled. */
    @Test
    public void backspaceRepeatsOnlyWhileHeld() {
        ImeHarness h = ImeHarness.start();
        h.setText("abcdefghijklmnopqrstuvwxyz");
        h.tap("⌫");
        h.hold("⌫", 300);
        // A 300 ms hold deletes once, like the tap before it: 26 letters become 24.
        assertEquals("abcdefghijklmnopqrstuvwx", h.text());
        h.hold("⌫", 1000);
        String left = h.text();
        // No deletion continues after release.
        h.idleFor(2000);
        assertEquals(left, h.text());
        float[] c = h.center("⌫");
        long t = SystemClock.uptimeMillis();
        // Sends a raw down and then a cancel instead of an up, to check that cancelling also stops
        // the repeat.
        h.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        h.idleFor(700);
        h.view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, c[0], c[1], 0));
        // The 700 ms press did repeat before it was cancelled.
        assertTrue(h.text().length() < left.length());
        left = h.text();
        h.idleFor(2000);
        assertEquals(left, h.text());
    }

    /** A press held without moving still taps its key; two taps on the blank side too far apart swap nothing. */
    @Test
    public void aHeldPressStillTapsAndSlowBlankTapsSwapNothing() {
        ImeHarness h = ImeHarness.start();
        h.hold("か行", 700);
        assertTrue(h.labels().contains("か"));
        float x = h.view.getWidth() * 0.25f, y = h.view.getHeight() * 0.6f;
        h.tapAt(x, y);
        // 400 ms between the two taps is too long to count as a double tap.
        h.idleFor(400);
        h.tapAt(x, y);
        assertFalse(prefs(h).getBoolean("left", false));
    }

    /** Pixels across the keyboard, standing for what it looks like. */
    static String look(ImeHarness h) {
        Bitmap b = ImeHarness.shot(h.view);
        StringBuilder sample = new StringBuilder();
        // 15 samples, at x = i/16 of the width, with y stepping through 1/6 to 5/6 of the height.
        // For example, i = 1 samples (w/16, 2h/6) and i = 5 samples (5w/16, h/6).
        for (int i = 1; i < 16; i++) sample.append(b.getPixel(b.getWidth() * i / 16, b.getHeight() * (i % 5 + 1) / 6)).append(',');
        return sample.toString();
    }

    /**
     * The theme and backdrop rows of the overlay step through looks that all differ until they
     * come round to the first; the one chosen (the next theme; the tenth backdrop, whose old number
     * meant the photo) is saved and drawn again when the service starts again.
     */
    @Test
    public void themeAndBackdropRowsOfferDistinctLooksAndTheChoiceComesBack() {
        ImeHarness h = ImeHarness.start();
        h.tap("⚙");
        png(h, "settings");
        h.tap("✕");
        // Each choice array starts with its row label. settings taps the whole array for the final
        // choice: once for the theme, ten times for the backdrop.
        for (String[] choice : new String[][]{{"テーマ"}, Collections.nCopies(10, "背景").toArray(new String[0])}) {
            String row = choice[0];
            List<String> looks = new ArrayList<>();
            // Taps the row until a look repeats, stopping after at most 60 looks.
            for (String look = look(h); !looks.contains(look) && looks.size() < 60; look = look(h)) {
                looks.add(look);
                settings(h, row);
            }
            // The cycle must close on the starting look, not on a later one.
            assertEquals(row, looks.get(0), look(h));
            assertTrue(row + " " + looks.size(), looks.size() > 2);
            settings(h, choice);
            String chosen = look(h);
            png(h, row.equals("背景") ? "backdrop" : "theme");
            h.restart();
            // After the restart, the saved choice draws the same sampled pixels.
            assertEquals(row, chosen, look(h));
        }
    }
}
