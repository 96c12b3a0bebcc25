/*
 * Tests the keyboard's network jobs against an in-process HttpServer. Before each test, every
 * address property points at a path named after that address on the server. answers maps an
 * address to the body to send, and requests counts its hits; after each test the properties are
 * cleared and the server stops. Consent is the privacyAccepted flag in the "ime" preferences,
 * written before the harness starts. Because the fetches run off the main thread, await polls a
 * condition while it idles the looper.
 */
package com.drabero.fanyun;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import app.calc.ImeWorker;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The keyboard's fetches: exchange rates, the update badge, the share QR and the promotions, each
 * only after privacy consent. A server of the test's own answers under each address what the test
 * gives it, so the expected values come from the test, and counts the requests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkJobsTest {
    /**
     * The same property keys FanYunRun sets for its own server.
     */
    static final String[] ADDRESSES = {"fanyun.rates1", "fanyun.rates2", "fanyun.update", "fanyun.share", "fanyun.promotions"};
    /**
     * Both maps are concurrent, because the handler writes on the server's threads while the test
     * reads on its own.
     */
    final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    final Map<String, Integer> requests = new ConcurrentHashMap<>();
    HttpServer server;

    /**
     * Starts a server on this machine that answers a request under /(address)/... with the bytes
     * given for that address, or 404 when there are none, and counts the requests per address.
     */
    static HttpServer serve(Map<String, byte[]> answers, Map<String, Integer> requests) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A path such as /fanyun.rates1/x splits into "", "fanyun.rates1", "x", so index 1 is
            // the address.
            String address = exchange.getRequestURI().getPath().split("/")[1];
            requests.merge(address, 1, Integer::sum);
            byte[] body = answers.get(address);
            // A length of -1 sends a 404 with no body; a 200 sends the answer's exact length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Points the code's address at the server, under a path of the address's own name. */
    static void point(String address, HttpServer server) {
        System.setProperty(address, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + address);
    }

    /** The update JSON for a version this far after the app's own (from its manifest). */
    static byte[] update(long ahead, String name, String link) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's version code plus ahead, so ahead 0 offers the app's own version.
        long version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode() + ahead;
        return new JSONObject().put("versionCode", version).put("versionName", name).put("apkUrl", link).toString().getBytes(StandardCharsets.UTF_8);
    }

    @Before
    public void startServer() throws Exception {
        server = serve(answers, requests);
        for (String key : ADDRESSES) point(key, server);
    }

    @After
    public void stopServing() {
        for (String key : ADDRESSES) System.clearProperty(key);
        server.stop(0);
    }

    void answer(String address, String body) {
        answers.put(address, body.getBytes(StandardCharsets.UTF_8));
    }

    int requests(String address) {
        return requests.getOrDefault(address, 0);
    }

    static void consent() {
        // commit writes at once, so the flag is stored before the service that reads it is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("ime", 0).edit().putBoolean("privacyAccepted", true).commit();
    }

    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /** Runs the main looper until the background work makes done true, for at most 10 s. */
    static void await(ImeHarness h, BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time; the 20 ms sleeps let background threads progress
        // between idles, and the failure message shows the ring and the labels.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; ring " + h.ring() + ", labels " + h.labels());
            h.idle();
        }
    }

    /** The label drawn on the keyboard that holds this text, or null. */
    static String drawn(ImeHarness h, String part) {
        for (String label : h.labels()) if (label != null && label.contains(part)) return label;
        return null;
    }

    static String converted(double amount, double usdPerYuan) {
        // Both sides are rounded. At 0.125 USD per yuan, 10 gives "10 USD ≈ 80 CNY" and 20 gives
        // "20 USD ≈ 160 CNY".
        return Math.round(amount) + " USD ≈ " + Math.round(amount / usdPerYuan) + " CNY";
    }

    /**
     * Rates are fetched once the user consented; a fetch that failed is tried again at the next
     * amount typed, and rates still fresh, saved and read back after a restart, are not fetched again.
     */
    @Test
    public void currencyCardFetchesRatesAfterConsentRetriesAFailureAndKeepsFreshRates() throws Exception {
        consent();
        ImeHarness h = ImeHarness.start();
        h.setText("100 usd");
        // No answer is set yet, so every request gets a 404; the wait ends once the second source
        // was asked and the fetch flag is down.
        await(h, () -> requests("fanyun.rates2") == 1 && !h.ime.ratesFetching);
        double usd = 0.125;
        answer("fanyun.rates1", "{\"cny\":{\"usd\":" + usd + "}}");
        // rates1 now answers, and a new amount makes the keyboard fetch again.
        h.setText("10 usd");
        await(h, () -> h.ring().get(0).equals(converted(10, usd)));
        // The total of requests so far; after the restart the rates come from storage, so this
        // must not change.
        int asked = requests("fanyun.rates1") + requests("fanyun.rates2");
        h.restart();
        h.setText("20 usd");
        assertEquals(converted(20, usd), h.ring().get(0));
        assertFalse(h.ime.ratesFetching);
        assertEquals(asked, requests("fanyun.rates1") + requests("fanyun.rates2"));
    }

    /** A cached file whose USD rate is 1 or more is deleted, and a failing first source falls back to the second. */
    @Test
    public void badRatesAreDroppedAndTheSecondSourceFillsIn() throws Exception {
        // The saved file is fresh by its timestamp but claims a USD rate of 7.25.
        Files.write(file("rates.json").toPath(), ("{\"base\":\"CNY\",\"rates\":{\"USD\":7.25},\"t\":" + System.currentTimeMillis() + "}").getBytes(StandardCharsets.UTF_8));
        double usd = 0.2;
        // rates1 has no answer and returns 404, so only rates2 can supply the rate.
        answer("fanyun.rates2", "{\"base\":\"CNY\",\"rates\":{\"USD\":" + usd + "}}");
        consent();
        ImeHarness h = ImeHarness.start();
        // The file is already gone right after the start, before any amount is typed.
        assertFalse(file("rates.json").exists());
        h.setText("100 usd");
        await(h, () -> h.ring().get(0).equals(converted(100, usd)));
    }

    @Test
    public void nothingIsFetchedWithoutConsent() {
        ImeHarness h = ImeHarness.start();
        h.setText("100 usd");
        h.tap("⚙");
        h.tap("扇韵を共有");
        h.ime.checkForUpdate();
        // The worker runs on the test thread here, and its result is read after the idle.
        new ImeWorker(h.ime, 0).run();
        h.idle();
        assertFalse(h.ime.ratesFetching || h.ime.shareQrLoading);
        assertNull(h.ime.updateInfo);
        assertTrue(h.ime.adItems.isEmpty());
        assertFalse(file("rates.json").exists() || file("share.png").exists());
    }

    @Test
    public void updateBadgeOpensItsUrl() throws Exception {
        // The version name is unique, so drawn can find the badge by it.
        String name = "9.9.9-test", link = "https://example.org/keyboard/fanyun-test.apk";
        answers.put("fanyun.update", update(1, name, link));
        consent();
        ImeHarness h = ImeHarness.start();
        await(h, () -> drawn(h, name) != null);
        h.tap(drawn(h, name));
        // The tap started an activity, which must be a view intent for the offered link.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }

    /**
     * The update rule (parseUpdateInfo): a version that is not newer than the app's, or a link that
     * is not plain https with a host, gives no badge on the keyboard and no dialog on the launcher.
     */
    @Test
    public void updateNotNewerOrNotPlainHttpsGivesNoBadgeAndNoDialog() throws Exception {
        ImeHarness h = ImeHarness.start();
        // Offers of the form ahead, name, link: the same version, plain http, https with no host,
        // and https with user info.
        String[][] offers = {{"0", "same-version", "https://example.org/a.apk"}, {"1", "plain-http", "http://example.org/a.apk"},
                {"1", "no-host", "https:///a.apk"}, {"1", "user-info", "https://user@example.org/a.apk"}};
        for (int i = 0; i < offers.length; i++) {
            String[] offer = offers[i];
            int round = i + 1;
            answers.put("fanyun.update", update(Long.parseLong(offer[0]), offer[1], offer[2]));
            // Consent is reset in each round, so MainActivity shows its policy dialog again; its
            // positive button is pressed before the keyboard restarts.
            RuntimeEnvironment.getApplication().getSharedPreferences("ime", 0).edit().putBoolean("privacyAccepted", false).commit();
            Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(getMainLooper()).idle();
            AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
            policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            h.restart();
            // Launcher and keyboard have asked; the keyboard asks for promotions once it has posted what its check found.
            await(h, () -> requests("fanyun.update") == 2 * round && requests("fanyun.promotions") == round);
            // Extra looper time, so that any badge posted late would already be drawn.
            h.idleFor(100);
            assertNull(offer[1], drawn(h, offer[1]));
            // The latest dialog is still the policy dialog, so the launcher opened no update
            // dialog in this round.
            assertSame(offer[1], policy, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void sharePanelLoadsItsQr() throws Exception {
        // A 37-pixel square PNG; its width identifies the image that is loaded.
        Bitmap qr = Bitmap.createBitmap(37, 37, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        qr.compress(Bitmap.CompressFormat.PNG, 100, png);
        answers.put("fanyun.share", png.toByteArray());
        consent();
        ImeHarness h = ImeHarness.start();
        h.tap("⚙");
        h.tap("扇韵を共有");
        await(h, () -> h.view.getShareQr() != null);
        assertEquals(qr.getWidth(), h.view.getShareQr().getWidth());
        // The next keyboard shows the stored image at once.
        assertEquals(qr.getWidth(), ImeHarness.start().view.getShareQr().getWidth());
    }

    /** The tip index is 1, so the carousel shows the second promotion (the promotion line alone shows the first). */
    @Test
    public void promotionsToggleShowsAndHidesTheCarousel() throws Exception {
        String first = "First promotion", second = "Second promotion";
        answer("fanyun.promotions", "[{\"text\":\"" + first + "\",\"url\":\"https://example.org/1\",\"hasImage\":false},"
                + "{\"text\":\"" + second + "\",\"url\":\"https://example.org/2\",\"hasImage\":false}]");
        consent();
        // The tip index is written before the start, so the first keyboard already uses it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ime", 0).edit().putInt("tip", 1).commit();
        ImeHarness h = ImeHarness.start();
        await(h, () -> drawn(h, second) != null);
        h.tap("⚙");
        h.tap("広告");
        h.tap("✕");
        // The leading space makes " promotion" match both promotion texts.
        assertNull(drawn(h, " promotion"));
        h.tap("⚙");
        h.tap("広告");
        h.tap("✕");
        await(h, () -> drawn(h, second) != null);
    }
}
