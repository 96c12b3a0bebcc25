/*
 * Checks for a newer app version off the UI thread. run fetches text from FanYunIME.updateUrl()
 * and turns it into a JSONObject. ImeUtilsKt.parseUpdateInfo then judges the object, and only a
 * non-null result posts a ShowUpdateDialog. Any exception along the way ends run quietly. The kind
 * field is stored but run never reads it.
 */
package payload;

import app.calc.ImeUtilsKt;
import app.calc.LocalizedStrings;
import app.calc.ShowUpdateDialog;
import app.calc.UpdateInfo;

import com.drabero.fanyun.FanYunIME;
import com.drabero.fanyun.MainActivity;

import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

import org.json.JSONObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

/**
 * The launcher's start-up work, run on a worker thread once the privacy policy is accepted (kind 2):
 * it asks FanYun's update address, as the keyboard's checkForUpdate does, and when a newer version
 * is offered posts the update dialog to the activity. Being offline or a bad answer shows nothing.
 */
public final class StartupTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public StartupTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            URLConnection conn = new URL(FanYunIME.updateUrl()).openConnection();
            // Both connect and read give up after 8000 ms, so a stalled server ends in a caught
            // exception instead of holding the worker thread.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            String json;
            // try-with-resources closes the stream even when reading throws. The whole body is
            // read as one UTF-8 string.
            try (Reader reader = new InputStreamReader(conn.getInputStream(), Charsets.UTF_8)) {
                json = TextStreamsKt.readText(reader);
            }
            // A null result means nothing to offer. Malformed JSON throws JSONException, which the
            // catch below absorbs.
            UpdateInfo info = ImeUtilsKt.parseUpdateInfo(new JSONObject(json));
            if (info != null) {
                // The dialog is posted with runOnUiThread because this code runs on a worker
                // thread.
                activity.runOnUiThread(new ShowUpdateDialog(activity, LocalizedStrings.translate("An update is available"),
                        LocalizedStrings.translate("New version " + info.versionName), info.url));
            }
        } catch (Exception e) {
            // No offer when the check fails.
        }
    }
}
