/*
 * Starts the input service through ImeHarness on an empty field, taps the first ring entry and
 * compares it with the whole field text, then taps a row key and searches the new ring for a
 * converted character.
 */
package com.drabero.fanyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The service starts as Android starts it and opens its keyboard on an empty field (as the README's run does). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ServiceStartTest {
    @Test
    public void keyboardOpensWithItsRingFilledFromTheEngine() {
        ImeHarness h = ImeHarness.start();
        // The opening ring is drawn and a tap on its first word writes that word.
        String first = h.ring().get(0);
        h.tap(first);
        // h.text() is the field's whole content, so the equality also shows nothing else was
        // written.
        assertEquals(first, h.text());
        h.tap("か行");
        // 課 comes from ja_conv.tsv, which the service loads into the engine in onCreate.
        assertTrue(h.ring().toString(), h.ring().contains("課"));
    }
}
