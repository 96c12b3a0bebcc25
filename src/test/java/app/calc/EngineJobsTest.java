/*
 * Robolectric tests of the dictionary engine that FanYunIME builds. They check it both by typing
 * and by calling the Predictor held by the composer directly. start reuses
 * ControllerJobsTest.start so each test sees loaded dictionaries. file resolves names in the app's
 * files directory, where dict.bin, dict.tsv, dict.ver and usage.tsv are checked. The tests cover
 * learning from picks, the binary dictionary matching the trie built from the text lexicon, and
 * when a user's dict.tsv is dropped or compiled.
 */
package app.calc;

import static app.calc.KeyboardViewJobsTest.taps;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drabero.fanyun.ImeHarness;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The dictionary engine's jobs, through the engine objects that FanYunIME.onCreate and its BackgroundTask build. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EngineJobsTest {

    static ImeHarness start(String lang) throws InterruptedException {
        return ControllerJobsTest.start(lang);
    }

    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /** A word picked moves up from the next input on, and after the service starts again too (usage.tsv). */
    @Test
    public void committedCandidateMovesUpNextTimeAndUsageIsReadBackOnNextStart() throws Exception {
        ImeHarness h = start("zh");
        taps(h, "n", "i");
        // Index 2 is a word that is not already first, so its later move to the top shows.
        String best = h.ring().get(0), picked = h.ring().get(2);
        taps(h, picked, "n", "i");
        // Straight after the pick the order is unchanged, because learning applies only from the
        // next input on.
        assertEquals(best, h.ring().get(0));
        // The two ⌫ clear the n i preedit before a new input starts.
        taps(h, "⌫", "⌫");
        h.startInput();
        taps(h, "n", "i");
        assertEquals(picked, h.ring().get(0));
        // restart recreates the service, so this order can only come from usage read back from
        // disk.
        h.restart();
        ControllerJobsTest.ready(h);
        taps(h, "n", "i");
        assertEquals(picked, h.ring().get(0));
    }

    @Test
    public void dictBinCopiedFromAssetsAnswersAsTheTrieFromDictTsv() throws Exception {
        ImeHarness h = start("zh");
        Predictor bin = h.ime.state.getComposer().dictionary;
        assertTrue(bin instanceof DictReader && file("dict.bin").exists());
        PrefixTrie trie = h.ime.loadBuiltinLexicon();
        for (String key : trie.keys) {
            // Every trie key must give the same words from both sources. Scores are compared with
            // tolerance 0, so they must match exactly.
            assertArrayEquals(key, trie.lookup(key), bin.lookup(key));
            assertArrayEquals(key, trie.scores(key), bin.scores(key), 0f);
            for (int end = 1; end <= key.length(); end++) {
                // Every prefix is tried bare and with a trailing space, with raw false and true,
                // asking for at most 12 completions.
                for (String prefix : new String[]{key.substring(0, end), key.substring(0, end) + " "}) {
                    for (boolean raw : new boolean[]{false, true}) {
                        assertArrayEquals(prefix + raw, trie.complete(prefix, 12, raw), bin.complete(prefix, 12, raw));
                    }
                }
            }
        }
        for (String initials : trie.reverseKeys) {
            assertArrayEquals(initials, trie.lookupByInitials(initials), bin.lookupByInitials(initials));
        }
        for (String word : trie.words) {
            assertTrue(word, bin.isWord(word));
            assertEquals(word, trie.followers(word.substring(0, 1)), bin.followers(word.substring(0, 1)));
            assertEquals(word, trie.initialsOf(word.charAt(0)), bin.initialsOf(word.charAt(0)));
        }
        // isWord must also answer false, not only true.
        assertFalse(bin.isWord("你们好"));
    }

    @Test
    public void usersDictTsvIsDroppedAtFormatVersionTwoAndCompiledAboveIt() throws Exception {
        // With no dict.ver present, the user's file is deleted and its entry never reaches the
        // dictionary.
        Files.write(file("dict.tsv").toPath(), "xue sheng\t学生\t100\n".getBytes(StandardCharsets.UTF_8));
        ImeHarness h = start("zh");
        assertFalse(file("dict.tsv").exists());
        assertEquals(0, h.ime.state.getComposer().dictionary.lookup("xue sheng").length);
        // destroy ends this service so the second start builds a fresh one.
        h.service.destroy();
        // Version 3 is above two, so this time the entry is compiled in, and dict.tsv is still
        // removed afterwards.
        Files.write(file("dict.ver").toPath(), "3".getBytes(StandardCharsets.UTF_8));
        Files.write(file("dict.tsv").toPath(), "xue sheng\t学生\t100\n".getBytes(StandardCharsets.UTF_8));
        Predictor dict = start("zh").ime.state.getComposer().dictionary;
        assertFalse(file("dict.tsv").exists());
        assertArrayEquals(new String[]{"学生"}, dict.lookup("xue sheng"));
        // The compiled entry is also found by its initials.
        assertArrayEquals(new String[]{"学生"}, dict.lookupByInitials("x sh"));
    }
}
