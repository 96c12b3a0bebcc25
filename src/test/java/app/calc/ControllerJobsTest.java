/*
 * Robolectric tests that drive FanYunIME through ImeHarness by tapping labels, then read the
 * editor text, the preedit, the candidate ring or the current panel. Each test begins with start,
 * which stores the chosen language before the service starts and then waits in ready for the
 * dictionary and Wubi table. Taps made before that wait would meet an engine without its data.
 * Boards are chosen by tapping settings rows a set number of times. The last two tests pin down
 * rules for the fan hub and for trailing initials.
 */
package app.calc;

import static app.calc.KeyboardViewJobsTest.settings;
import static app.calc.KeyboardViewJobsTest.taps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.drabero.fanyun.ImeHarness;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The input controller's jobs: keys tapped on the keyboard FanYunIME built, whose listener feeds its controller; text read from a real EditText. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ControllerJobsTest {

    /** Starts the keyboard in the language the user chose before, and waits for the dictionaries. */
    static ImeHarness start(String lang, int inputType, int imeOptions) throws InterruptedException {
        // Written before ImeHarness.start so the service reads this language as it starts. commit
        // makes the value visible at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("ime", 0).edit().putString("lang", lang).commit();
        return ready(ImeHarness.start(inputType, imeOptions));
    }

    /** Waits until the service's background task has loaded the dictionaries. */
    static ImeHarness ready(ImeHarness h) throws InterruptedException {
        // Polls at most 500 times, 10 ms apart (about 5 s), running the main looper each round. On
        // timeout it returns without any error of its own.
        for (int i = 0; i < 500 && (h.ime.state.getComposer().dictionary == null || h.ime.state.getWubiTable() == null); i++) {
            Thread.sleep(10);
            h.idle();
        }
        return h;
    }

    /**
     * A plain text field with no editor action.
     */
    static ImeHarness start(String lang) throws InterruptedException {
        return start(lang, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
    }

    @Test
    public void initialsAloneInChainModeGiveWords() throws Exception {
        ImeHarness h = start("zh");
        // 全 turns on chain mode, as the test below also uses it; n and h are then the initials of
        // 你好.
        taps(h, "全", "n", "h");
        assertEquals("你好", h.ring().get(0));
        h.tap("你好");
        assertEquals("你好", h.text());
    }

    @Test
    public void enterCommitsTheRawPinyinWhileComposing() throws Exception {
        ImeHarness h = start("zh");
        // ⏎ while the preedit holds "ni" commits those letters as typed, not a candidate.
        taps(h, "n", "i", "⏎");
        assertEquals("ni", h.text());
    }

    @Test
    public void sendPerformsTheEditorsAction() throws Exception {
        ImeHarness h = start("zh", InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND);
        int[] action = {0};
        // The one-element array lets the lambda record the action id it received.
        h.editor.setOnEditorActionListener((v, id, event) -> { action[0] = id; return true; });
        h.tap("发送");
        assertEquals(EditorInfo.IME_ACTION_SEND, action[0]);
    }

    @Test
    public void backspaceUndoesTheComposerThenDeletesInTheEditor() throws Exception {
        ImeHarness h = start("zh");
        h.setText("ab");
        // The first ⌫ removes a letter from the preedit, not from the editor.
        taps(h, "n", "i", "⌫");
        assertEquals("n", h.view.getPreedit());
        h.tap("⌫");
        assertEquals("", h.view.getPreedit());
        assertEquals("ab", h.text());
        h.tap("⌫");
        assertEquals("a", h.text());
        // Chained, leaving the finals after undoing a syllable keeps the initial for the initials page.
        taps(h, "全", "n", "韵母", "i", "⌫", "⌫");
        assertEquals("n", h.view.getPreedit());
    }

    @Test
    public void gridHubAndBackWalkThePanelStack() throws Exception {
        ImeHarness h = start("ja");
        // Opens digits, punctuation and emoji in turn. Each ✕ pops one panel, and a right swipe
        // from the first page leaves SYMBOLS for PINYIN.
        taps(h, "123", "、。", "☺", "✕");
        assertEquals(PanelType.PUNCT, h.view.getPanel());
        h.tap("✕");
        assertEquals(PanelType.SYMBOLS, h.view.getPanel());
        h.swipe("right");
        assertEquals(PanelType.PINYIN, h.view.getPanel());
    }

    @Test
    public void abcBoardSpellsPinyinIntoWords() throws Exception {
        ImeHarness h = start("zh");
        // One tap of the 输入方式 row selects the abc board. The English and Wubi tests below tap it
        // three and four times.
        settings(h, "输入方式");
        taps(h, "n", "i", "h", "a", "o");
        // The apostrophe marks the syllable break found between ni and hao.
        assertEquals("ni'hao", h.view.getPreedit());
        assertEquals("你好", h.ring().get(0));
        h.tap("空格");
        assertEquals("你好", h.text());
    }

    @Test
    public void englishBoardCompletesWordsAndSpaceCommitsTheCaseShown() throws Exception {
        ImeHarness h = start("zh");
        settings(h, "输入方式", "输入方式", "输入方式");
        taps(h, "H", "e", "l");
        // The completions keep the capital H that was typed.
        assertEquals(List.of("Help", "Hello", "Held", "Helmet"), h.ring());
        h.tap("空格");
        assertEquals("Help", h.text());
    }

    @Test
    public void wubiBoardTurnsCodesIntoWords() throws Exception {
        ImeHarness h = start("zh");
        settings(h, "输入方式", "输入方式", "输入方式", "输入方式");
        taps(h, "w", "q");
        assertEquals(List.of("你", "你好"), h.ring());
        taps(h, "v", "b", "空格");
        assertEquals("你好", h.text());
    }

    @Test
    public void quickRepliesWhenIdleAndAssociationWordsAfterACommit() throws Exception {
        ImeHarness h = start("zh");
        // Before anything is typed, the ring holds quick replies with 好的 first.
        assertEquals("好的", h.ring().get(0));
        taps(h, "好的", "zh", "ong", "中");
        // Once 中 is committed, the ring offers words that follow it.
        assertEquals(List.of("国", "文"), h.ring().subList(0, 2));
        h.tap("国");
        assertEquals("好的中国", h.text());
    }

    /** A word picked in a password field does not move up when the same syllable is typed again. */
    @Test
    public void passwordFieldLearnsNothing() throws Exception {
        // Password variation of a text field, with imeOptions 0.
        ImeHarness h = start("zh", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0);
        taps(h, "n", "i");
        List<String> offered = h.ring();
        h.tap(offered.get(2));
        assertEquals(offered.get(2), h.text());
        // startInput begins a new input, the point at which EngineJobsTest sees a picked word move
        // up. Here the ring must stay exactly as before.
        h.startInput();
        taps(h, "n", "i");
        assertEquals(offered, h.ring());
    }

    // Faults in the rules these jobs rest on.

    @Test
    public void fanCircleHubTakesAFinalOnlyWhereTheRowHasIt() throws Exception {
        // Set before start so the keyboard is built with the fan shape.
        RuntimeEnvironment.getApplication().getSharedPreferences("ime", 0).edit().putBoolean("fanShape", true).commit();
        ImeHarness h = start("ja");
        h.tap("か行");
        assertTrue(h.labels().containsAll(List.of("か", "き", "く", "け", "こ")));
        h.tap("⌫");
        // 言語 switches from Japanese to Chinese, so b is a pinyin initial. Its hub key must then be
        // the final u.
        settings(h, "言語");
        h.tap("b");
        assertEquals(new FinalPart("u"), h.view.getHubKey());
    }

    @Test
    public void aWordForATrailingInitialTakesTheWholeBuffer() throws Exception {
        ImeHarness h = start("zh");
        settings(h, "输入方式");
        taps(h, "n", "i", "h", "你好");
        assertEquals("", h.view.getPreedit());
        settings(h, "输入方式");
        // 6 4 1 4 leave the preedit "ni'g", ending in a lone initial. Picking 你好 must consume all
        // of it and leave nothing behind.
        taps(h, "6", "4", "1", "4");
        assertEquals("ni'g", h.view.getPreedit());
        h.tap("你好");
        assertEquals("", h.view.getPreedit());
        assertEquals("你好你好", h.text());
    }
}
