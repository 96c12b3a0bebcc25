/*
 * A Runnable that copies one saved preference into the keyboard view. Mode 0 applies the
 * background index, and any other mode applies the theme index. When the service has no keyboard
 * view, nothing happens.
 */
package app.calc;

import android.content.SharedPreferences;

import com.drabero.fanyun.FanYunIME;

public final class PrefsApplier implements Runnable {
    public final FanYunIME ime;
    public final int mode;
    public final SharedPreferences preferences;

    public PrefsApplier(FanYunIME ime, SharedPreferences preferences, int mode) {
        this.ime = ime;
        this.mode = mode;
        this.preferences = preferences;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                FanKeyboardView view = ime.keyboardView;
                if (view != null) {
                    // If bgidx was never saved, -1 is passed.
                    view.setBgIdx(preferences.getInt("bgidx", -1));
                }
                return;
            }
            default: {
                FanKeyboardView view = ime.keyboardView;
                if (view != null) {
                    view.setThemeIdx(preferences.getInt("theme", 0));
                }
                return;
            }
        }
    }
}
