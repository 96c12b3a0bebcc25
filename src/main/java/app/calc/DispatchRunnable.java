/*
 * Carries one payload and an action code to the input method service and applies it when run. Code
 * 0 shows a QR bitmap, 1 stores update info and shows its version name, 2 either hides the
 * keyboard or clears pending state, and any other value installs a Predictor into the composer.
 */
package app.calc;

import android.graphics.Bitmap;
import android.view.inputmethod.InputConnection;
import com.drabero.fanyun.FanYunIME;

public final class DispatchRunnable implements Runnable {
    public final Object payload;
    // Selects which action run() performs on the payload.
    public final int kind;

    public final FanYunIME ime;

    public DispatchRunnable(FanYunIME ime, Object payload, int kind) {
        this.kind = kind;
        this.ime = ime;
        this.payload = payload;
    }

    public final void run() {
        switch (kind) {
            case 0: {
                ImeKeyboardView keyboardView = ime.keyboardView;
                if (keyboardView != null) {
                    keyboardView.setShareQr((Bitmap) payload);
                    return;
                }
                return;
            }
            case 1: {
                UpdateInfo info = (UpdateInfo) payload;
                ime.updateInfo = info;
                ImeKeyboardView keyboardView = ime.keyboardView;
                if (keyboardView != null) {
                    keyboardView.setUpdateVersionName(info != null ? info.versionName : null);
                    return;
                }
                return;
            }
            case 2: {
                // The keyboard hides only while its view is shown and the current connection is
                // the very object carried as payload; otherwise the pending state is cleared
                // instead.
                ime.pendingRunnable = null;
                if (ime.isInputViewShown() && ime.getCurrentInputConnection() == (InputConnection) payload) {
                    ime.requestHideSelf(0);
                } else {
                    ime.clearPending();
                }
                return;
            }
            default: {
                Predictor dict = (Predictor) payload;
                InputController inputState = ime.state;
                // refresh must follow the assignment so it runs against the new dictionary.
                inputState.getComposer().dictionary = dict;
                inputState.refresh();
            }
        }
    }
}
