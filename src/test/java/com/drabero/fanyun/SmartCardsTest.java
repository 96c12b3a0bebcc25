/*
 * Types text into the field through ImeHarness and reads back the ring rows whose key is a
 * ReplaceRule, which are the card's rows; tapping a row swaps the matched text before the cursor
 * for the row's result. The tests cover arithmetic, unit, temperature, cached currency and Chinese
 * capital amount cards, and how far each replacement reaches into the surrounding spaces.
 */
package com.drabero.fanyun;

import static org.junit.Assert.assertEquals;

import app.calc.Label;
import app.calc.ReplaceRule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The smart cards: what updateSuggestions offers for the text before the cursor, and what a row's tap leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SmartCardsTest {
    /** The card's rows on the ring (the suggestions that replace text). */
    static List<String> card(ImeHarness h) {
        List<String> rows = new ArrayList<>();
        // Only labels keyed by a ReplaceRule count, so ordinary ring words are ignored and an
        // empty list means no card was offered.
        for (Label item : h.view.getSuggestions()) if (item.key instanceof ReplaceRule) rows.add(item.text);
        return rows;
    }

    static List<String> cardFor(ImeHarness h, String typed) {
        h.setText(typed);
        return card(h);
    }

    @Test
    public void calculationCardReplacesTheExpressionWithItsResult() {
        ImeHarness h = ImeHarness.start();
        // * goes before +.
        assertEquals(Arrays.asList("4+12*3 = " + (4 + 12 * 3)), cardFor(h, "4+12*3"));
        h.tap("4+12*3 = " + (4 + 12 * 3));
        // The tap replaces the whole expression, so only the result 40 remains in the field.
        assertEquals(String.valueOf(4 + 12 * 3), h.text());
        // An expression ending in an operator gets no card, and neither does division by zero
        // below.
        assertEquals(Collections.emptyList(), cardFor(h, "12*"));
        assertEquals(Arrays.asList("3 + 4 = 7"), cardFor(h, "3 + 4"));
        assertEquals(Collections.emptyList(), cardFor(h, "5/0"));
    }

    @Test
    public void unitAndTemperatureCardsConvertWithinTheirKind() {
        ImeHarness h = ImeHarness.start();
        assertEquals(Arrays.asList("12 km ≈ 7.4565 mi", "12 km ≈ 24 里", "12 km ≈ 6.4795 nmi"), cardFor(h, "12 km"));
        assertEquals(Arrays.asList("℉ 212", "K 373.15"), cardFor(h, "100℃"));
        // The degree-sign aliases match in either case.
        assertEquals(Arrays.asList("℉ 86", "K 303.15"), cardFor(h, "30°C"));
    }

    @Test
    public void currencyCardUsesCachedRates() throws Exception {
        File rates = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rates.json");
        // The cached rates use base CNY with USD at 0.125 and are stamped with the current time,
        // so 100 USD becomes 100 / 0.125 = 800 CNY.
        Files.write(rates.toPath(), ("{\"base\":\"CNY\",\"rates\":{\"USD\":0.125},\"t\":" + System.currentTimeMillis() + "}").getBytes(StandardCharsets.UTF_8));
        ImeHarness h = ImeHarness.start();
        assertEquals(Arrays.asList("100 USD ≈ 800 CNY"), cardFor(h, "100 usd"));
    }

    @Test
    public void amountCardWritesChineseCapitals() {
        ImeHarness h = ImeHarness.start();
        assertEquals(Arrays.asList("壹仟贰佰叁拾肆元伍角陆分"), cardFor(h, "1234.56"));
        // 100001000 is one 亿 plus 1000: the empty 万 section between them becomes a single 零.
        assertEquals(Arrays.asList("壹亿零壹仟元整"), cardFor(h, "100001000.00"));
        // 零 inside a section, before a section under 1000, and before the fen when there are no jiao.
        assertEquals(Arrays.asList("壹仟零伍元整"), cardFor(h, "1005.00"));
        assertEquals(Arrays.asList("壹万零伍佰元整"), cardFor(h, "10500.00"));
        assertEquals(Arrays.asList("壹仟贰佰叁拾肆元零伍分"), cardFor(h, "1234.05"));
    }

    /** Each card counts its characters to delete from the cursor: spaces around the match stay outside or go with it. */
    @Test
    public void rowsReplaceExactlyTheMatchAndItsTrailingSpaces() {
        ImeHarness h = ImeHarness.start();
        h.setText("总价 12*3 ");
        // The trailing space after "12*3" is deleted along with the match, while the space before
        // it stays, leaving one space before 36.
        h.tap("12*3 = 36");
        assertEquals("总价 36", h.text());
        h.setText("长 12 km ");
        h.tap("12 km ≈ 7.4565 mi");
        assertEquals("长 7.4565 mi", h.text());
        h.setText("合计 12.50 ");
        // An amount row's text is the result itself, and tapping it replaces "12.50" and its
        // trailing space.
        h.tap("壹拾贰元伍角");
        assertEquals("合计 壹拾贰元伍角", h.text());
    }
}
