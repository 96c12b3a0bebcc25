package app.calc;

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

/** Issue 5's jobs: keys sent through the controller FanYunIME built, text read from a real EditText. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ControllerJobsTest {

    /** Starts the keyboard in the language the user chose before, and waits for the dictionaries. */
    static ImeHarness start(String lang, int inputType, int imeOptions) throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("ime", 0).edit().putString("lang", lang).commit();
        ImeHarness h = ImeHarness.start(inputType, imeOptions);
        for (int i = 0; i < 500 && (h.ime.state.getComposer().dictionary == null || h.ime.state.getWubiTable() == null); i++) {
            Thread.sleep(10);
            h.idle();
        }
        return h;
    }

    static ImeHarness start(String lang) throws InterruptedException {
        return start(lang, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
    }

    static void keys(ImeHarness h, ImeKey... keys) {
        for (ImeKey key : keys) {
            h.ime.state.onSelected(key);
            h.idle();
        }
    }

    static void syllable(ImeHarness h, String initial, String fin) {
        keys(h, new InitialPart(initial), new FinalPart(fin));
    }

    /** Sends the key the keyboard draws with this label on its letter or symbol grid. */
    static void grid(ImeHarness h, String... labels) {
        for (String label : labels) {
            Label item = h.view.getGridKeys().stream().filter(l -> l.text.equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no " + label + " on the grid"));
            keys(h, item.key);
        }
    }

    static void letters(ImeHarness h, String letters) {
        for (char c : letters.toCharArray()) keys(h, new LetterPart(c));
    }

    @Test
    public void kanaRowAndVowelComposeAndSpaceCommitsTheBestWord() throws Exception {
        ImeHarness h = start("ja");
        syllable(h, "k", "a");
        assertEquals(List.of("課", "蚊", "可"), h.ring().subList(0, 3));
        keys(h, ActionKey.SPACE);
        assertEquals("課", h.text());
    }

    @Test
    public void pinyinSyllableComposesAndAHanziCommits() throws Exception {
        ImeHarness h = start("zh");
        syllable(h, "n", "i");
        assertEquals(List.of("你", "泥", "尼"), h.ring().subList(0, 3));
        keys(h, new HanziPart("尼"));
        assertEquals("尼", h.text());
    }

    @Test
    public void heldSyllablesGiveThePhraseAndTheSentence() throws Exception {
        ImeHarness h = start("zh");
        syllable(h, "n", "i");
        syllable(h, "h", "ao");
        assertEquals("你好", h.ring().get(0));
        keys(h, ActionKey.SPACE);
        syllable(h, "j", "in");
        syllable(h, "t", "ian");
        syllable(h, "z", "ai");
        syllable(h, "j", "ian");
        assertEquals("今天再见", h.ring().get(0));
        keys(h, ActionKey.SPACE);
        assertEquals("你好今天再见", h.text());
    }

    @Test
    public void initialsAloneInChainModeGiveWords() throws Exception {
        ImeHarness h = start("zh");
        keys(h, new PinyinMode(true), new InitialPart("n"), new InitialPart("h"));
        assertEquals("你好", h.ring().get(0));
        keys(h, new Suggestion("你好"));
        assertEquals("你好", h.text());
    }

    @Test
    public void enterCommitsTheRawPinyinWhileComposing() throws Exception {
        ImeHarness h = start("zh");
        syllable(h, "n", "i");
        keys(h, ActionKey.ENTER);
        assertEquals("ni", h.text());
    }

    @Test
    public void sendPerformsTheEditorsAction() throws Exception {
        ImeHarness h = start("zh", InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND);
        int[] action = {0};
        h.editor.setOnEditorActionListener((v, id, event) -> { action[0] = id; return true; });
        assertTrue(h.view.getEnterSends());
        keys(h, ActionKey.SEND);
        assertEquals(EditorInfo.IME_ACTION_SEND, action[0]);
    }

    @Test
    public void backspaceUndoesTheComposerThenDeletesInTheEditor() throws Exception {
        ImeHarness h = start("zh");
        h.setText("ab");
        syllable(h, "n", "i");
        keys(h, KeyNamesKt.getBackspaceKey());
        assertEquals("n", h.view.getPreedit());
        keys(h, KeyNamesKt.getBackspaceKey());
        assertEquals("", h.view.getPreedit());
        assertEquals("ab", h.text());
        keys(h, KeyNamesKt.getBackspaceKey());
        assertEquals("a", h.text());
    }

    @Test
    public void gridHubAndBackWalkThePanelStack() throws Exception {
        ImeHarness h = start("ja");
        keys(h, new PanelKey(PanelType.SYMBOLS), new PanelKey(PanelType.PUNCT), KeyNamesKt.getEmojiKey(), KeyNamesKt.getGridHubKey());
        assertEquals(PanelType.PUNCT, h.view.getPanel());
        keys(h, ActionKey.PANEL_BACK);
        assertEquals(PanelType.SYMBOLS, h.view.getPanel());
        keys(h, ActionKey.PANEL_BACK);
        assertEquals(PanelType.PINYIN, h.view.getPanel());
    }

    @Test
    public void englishLettersFollowShiftCapsAndAutoCapitalisation() throws Exception {
        ImeHarness h = start("zh");
        keys(h, new PanelKey(PanelType.TOKEN));
        grid(h, "H", "e");
        assertTrue(h.ring().contains("Hello"));
        keys(h, new Suggestion("Hello"), ActionKey.SHIFT);
        grid(h, "O", "k");
        keys(h, ActionKey.SHIFT, ActionKey.SHIFT);
        grid(h, "O", "K");
        assertEquals(2, h.view.getCapsMode());
        h.setText(h.text() + ". ");
        assertEquals(1, h.view.getCapsMode());
        assertEquals("Hello OkOK. ", h.text());
    }

    @Test
    public void languageRowSwitchesBothWays() throws Exception {
        ImeHarness h = start("ja");
        keys(h, ActionKey.SETTINGS);
        h.tap("言語");
        h.tap("✕");
        assertEquals("zh", h.view.getLang());
        assertTrue(h.labels().contains("zh"));
        keys(h, ActionKey.SETTINGS);
        h.tap("语言");
        h.tap("✕");
        assertTrue(h.labels().contains("か行"));
    }

    @Test
    public void abcBoardSpellsPinyinIntoWords() throws Exception {
        ImeHarness h = start("zh");
        keys(h, new LayoutOption(InputScheme.ABC));
        letters(h, "nihao");
        assertEquals("ni'hao", h.view.getPreedit());
        assertEquals("你好", h.ring().get(0));
        keys(h, ActionKey.SPACE);
        assertEquals("你好", h.text());
    }

    @Test
    public void t9BoardSpellsDigitsIntoWords() throws Exception {
        ImeHarness h = start("zh");
        keys(h, new LayoutOption(InputScheme.T9));
        for (char digit : "64426".toCharArray()) keys(h, new T9Key(digit));
        assertEquals("ni'hao", h.view.getPreedit());
        keys(h, new T9Key('0'));
        assertEquals("你好", h.text());
    }

    @Test
    public void englishBoardCompletesWordsAndSpaceCommitsTheCaseShown() throws Exception {
        ImeHarness h = start("zh");
        keys(h, new LayoutOption(InputScheme.EN));
        letters(h, "hel");
        assertEquals(List.of("Help", "Hello", "Held", "Helmet"), h.ring());
        keys(h, ActionKey.SPACE);
        assertEquals("Help", h.text());
    }

    @Test
    public void wubiBoardTurnsCodesIntoWords() throws Exception {
        ImeHarness h = start("zh");
        keys(h, new LayoutOption(InputScheme.WUBI));
        letters(h, "wq");
        assertEquals(List.of("你", "你好"), h.ring());
        letters(h, "vb");
        keys(h, ActionKey.SPACE);
        assertEquals("你好", h.text());
    }

    @Test
    public void quickRepliesWhenIdleAndAssociationWordsAfterACommit() throws Exception {
        ImeHarness h = start("zh");
        assertEquals("好的", h.ring().get(0));
        keys(h, new Suggestion("好的"));
        syllable(h, "zh", "ong");
        keys(h, new HanziPart("中"));
        assertEquals(List.of("国", "文"), h.ring().subList(0, 2));
        keys(h, new Suggestion("国"));
        assertEquals("好的中国", h.text());
    }

    @Test
    public void passwordFieldLearnsNothing() throws Exception {
        ImeHarness h = start("zh", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0);
        syllable(h, "n", "i");
        keys(h, new HanziPart("尼"));
        assertEquals("尼", h.text());
        UsageStats learned = h.ime.state.getComposer().history;
        assertTrue(learned.pending.isEmpty() && !learned.dirty);
    }

    // Faults in the rules these jobs rest on.

    @Test
    public void fanCircleHubTakesAFinalOnlyWhereTheRowHasIt() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("ime", 0).edit().putBoolean("fanShape", true).commit();
        ImeHarness h = start("ja");
        keys(h, new InitialPart("k"));
        assertTrue(h.labels().containsAll(List.of("か", "き", "く", "け", "こ")));
        keys(h, KeyNamesKt.getBackspaceKey(), ActionKey.SETTINGS);
        h.tap("言語");
        h.tap("✕");
        keys(h, new InitialPart("b"));
        assertEquals(new FinalPart("u"), h.view.getHubKey());
    }

    @Test
    public void aWordForATrailingInitialTakesTheWholeBuffer() throws Exception {
        ImeHarness h = start("zh");
        keys(h, new LayoutOption(InputScheme.ABC));
        letters(h, "nih");
        keys(h, new Suggestion("你好"));
        assertEquals("", h.view.getPreedit());
        keys(h, new LayoutOption(InputScheme.T9), new T9Key('6'), new T9Key('4'), new T9Key('1'), new T9Key('4'));
        assertEquals("ni'g", h.view.getPreedit());
        keys(h, new Suggestion("你好"));
        assertEquals("", h.view.getPreedit());
        assertEquals("你好你好", h.text());
    }
}
