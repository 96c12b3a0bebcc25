/*
 * Reacts only to the background and theme keys and posts a PrefsApplier with mode 0 or 1 to the
 * main looper. The change is therefore applied on the main thread, whatever thread reports it.
 * Every other key is ignored.
 */
package app.calc;

import android.content.SharedPreferences;
import android.os.Handler;

import com.drabero.fanyun.FanYunIME;

/**
 * Registered by the service on its "ime" preferences: a change of "bgidx" (for example from
 * BgPickActivity) or "theme" is handed to PrefsApplier on the main looper.
 */
public final class PrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final FanYunIME ime;

    public PrefListener(FanYunIME ime) {
        this.ime = ime;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if ("bgidx".equals(key)) {
            // A new Handler is made per change, and the applier runs after whatever the main
            // looper already has queued.
            new Handler(ime.getMainLooper()).post(new PrefsApplier(ime, preferences, 0));
        } else if ("theme".equals(key)) {
            new Handler(ime.getMainLooper()).post(new PrefsApplier(ime, preferences, 1));
        }
    }
}
