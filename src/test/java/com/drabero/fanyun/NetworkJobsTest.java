package com.drabero.fanyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.calc.ImeWorker;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The keyboard's fetches against the stand-in server (stubs.StubServer): exchange rates, the update
 * badge, the share QR and the promotions, each only after privacy consent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkJobsTest {
    static final String[] ADDRESSES = {"fanyun.rates1", "fanyun.rates2", "fanyun.update", "fanyun.share", "fanyun.promotions"};
    HttpServer server;
    String stub;

    @Before
    public void pointAtStandIn() throws Exception {
        server = stubs.StubServer.start(0);
        stub = "http://127.0.0.1:" + server.getAddress().getPort();
        for (String key : ADDRESSES) System.setProperty(key, stub);
    }

    @After
    public void stopStandIn() {
        for (String key : ADDRESSES) System.clearProperty(key);
        server.stop(0);
    }

    static void consent() {
        RuntimeEnvironment.getApplication().getSharedPreferences("ime", 0).edit().putBoolean("privacyAccepted", true).commit();
    }

    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /** Runs the main looper until the background work makes done true, for at most 10 s. */
    static void await(ImeHarness h, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; ring " + h.ring() + ", labels " + h.labels());
            h.idle();
        }
    }

    static boolean drawn(ImeHarness h, String prefix) {
        for (String label : h.labels()) if (label != null && label.startsWith(prefix)) return true;
        return false;
    }

    @Test
    public void currencyCardFetchesRatesAfterConsent() throws Exception {
        consent();
        ImeHarness h = ImeHarness.start();
        h.setText("100 usd");
        await(h, () -> h.ring().get(0).equals("100 USD ≈ 725 CNY"));
        assertTrue(file("rates.json").exists());
    }

    /** A cached file whose USD rate is 1 or more is deleted, and a failing first source falls back to the second. */
    @Test
    public void badRatesAreDroppedAndTheSecondSourceFillsIn() throws Exception {
        Files.write(file("rates.json").toPath(), ("{\"base\":\"CNY\",\"rates\":{\"USD\":7.25},\"t\":" + System.currentTimeMillis() + "}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("fanyun.rates1", stub + "/gone");
        consent();
        ImeHarness h = ImeHarness.start();
        assertFalse(file("rates.json").exists());
        h.setText("100 usd");
        await(h, () -> h.ring().get(0).equals("100 USD ≈ 725 CNY"));
    }

    @Test
    public void nothingIsFetchedWithoutConsent() {
        ImeHarness h = ImeHarness.start();
        h.setText("100 usd");
        h.tap("⚙");
        h.tap("扇韵を共有");
        h.ime.checkForUpdate();
        new ImeWorker(h.ime, 0).run();
        h.idle();
        assertFalse(h.ime.ratesFetching || h.ime.flagLoaded);
        assertNull(h.ime.updateInfo);
        assertTrue(h.ime.adItems.isEmpty());
        assertFalse(file("rates.json").exists() || file("share.png").exists());
    }

    @Test
    public void updateBadgeOpensItsUrl() throws Exception {
        consent();
        ImeHarness h = ImeHarness.start();
        await(h, () -> drawn(h, "新バージョン 1.4.0"));
        h.tap("新バージョン 1.4.0 — タップしてインストール");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://downloads.example/keyboard/fanyun-1.4.0.apk", opened.getDataString());
    }

    @Test
    public void sharePanelLoadsItsQr() throws Exception {
        consent();
        ImeHarness h = ImeHarness.start();
        h.tap("⚙");
        h.tap("扇韵を共有");
        await(h, () -> h.view.getShareQr() != null);
        assertTrue(file("share.png").exists());
        // The next keyboard shows the stored image at once.
        assertNotNull(ImeHarness.start().view.getShareQr());
    }

    /** The tip index is 1, so the carousel shows the second promotion (the promotion line alone shows the first). */
    @Test
    public void promotionsToggleShowsAndHidesTheCarousel() throws Exception {
        consent();
        RuntimeEnvironment.getApplication().getSharedPreferences("ime", 0).edit().putInt("tip", 1).commit();
        ImeHarness h = ImeHarness.start();
        await(h, () -> drawn(h, "広告 · Try the Wubi board"));
        h.tap("⚙");
        h.tap("広告");
        h.tap("✕");
        assertFalse(drawn(h, "広告 · "));
        h.tap("⚙");
        h.tap("広告");
        h.tap("✕");
        await(h, () -> drawn(h, "広告 · Try the Wubi board"));
    }
}
