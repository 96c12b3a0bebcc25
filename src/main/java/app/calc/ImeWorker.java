/*
 * Serves as both a Runnable and a Kotlin Function0, and invoke simply delegates to run. The mode
 * picks between the network fetch and the main-thread display pass. A display update happens only
 * after a fetch fully succeeds, and only on the UI thread.
 */
package app.calc;

import android.os.Handler;

import com.drabero.fanyun.FanYunIME;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the keyboard's promotions. An ad service is not rebuilt here: mode 0 (a worker thread, only
 * after privacy consent and while promotions are on) fetches the promotion list, a JSON array of
 * {"text", "url", "hasImage"}, into FanYunIME.adItems and posts mode 1, which shows it in the
 * carousel and the promotion line. The list's address is
 * https://downloads.example/keyboard/promotions.json; the system property fanyun.promotions
 * replaces its scheme and host (see stubs/StubServer.java).
 */
public final class ImeWorker implements Function0<Unit>, Runnable {
    /**
     * Shared between threads: the fetch replaces its adItems, and the display pass reads them.
     */
    public final FanYunIME ime;
    /**
     * 0 fetches; any other value refreshes the display.
     */
    public final int mode;

    public ImeWorker(FanYunIME ime, int mode) {
        this.ime = ime;
        this.mode = mode;
    }

    @Override
    public Unit invoke() {
        run();
        return Unit.INSTANCE;
    }

    @Override
    public void run() {
        // Checked before the mode, so turning promotions off stops both the fetch and the display
        // pass.
        if (!ime.prefs().getBoolean("promotionsEnabled", true)) {
            return;
        }
        if (mode != 0) {
            ime.refreshAds();
            ImeKeyboardView view = ime.keyboardView;
            if (view != null) {
                // An empty list sets the promotion line to an empty string rather than leaving the
                // old text.
                view.setPromotionText(ime.adItems.isEmpty() ? "" : ime.adItems.get(0).text);
            }
            return;
        }
        if (!ime.prefs().getBoolean("privacyAccepted", false)) {
            return;
        }
        try {
            URLConnection connection = new URL(System.getProperty("fanyun.promotions", "https://downloads.example") + "/keyboard/promotions.json").openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            byte[] bytes;
            try (InputStream inputStream = connection.getInputStream()) {
                bytes = ByteStreamsKt.readBytes(inputStream);
            }
            JSONArray list = new JSONArray(new String(bytes, Charsets.UTF_8));
            ArrayList<AdItem> items = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // getString throws when text is missing, which aborts the whole list; a missing
                // hasImage becomes false and a missing url becomes an empty string.
                items.add(new AdItem(item.getString("text"), item.optBoolean("hasImage"), item.optString("url")));
            }
            // The list is fully built before it is assigned, so a failed parse never leaves a
            // partial list behind.
            ime.adItems = items;
            // A Handler on the main looper moves the carousel and view work onto the UI thread.
            new Handler(ime.getMainLooper()).post(new ImeWorker(ime, 1));
        } catch (Exception ignored) {
            // Like the other fetches, a failed one leaves the promotions as they were.
        }
    }
}
