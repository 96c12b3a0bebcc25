/*
 * Declares the host calls the controller depends on, so it can reach the editor's connection and
 * details, send keys, read the clipboard and switch input methods without a concrete service.
 */
package app.calc;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * The host of the {@link InputController}: the input method service, which Kotlin code calls
 * {@code ImeHost}. These are the members the controller calls on it.
 */
public interface ImeListener {
    InputConnection getCurrentInputConnection();

    EditorInfo getCurrentInputEditorInfo();

    /**
     * Takes a key event code; the host sends its down and up events in turn.
     */
    void sendDownUpKeyEvents(int keyEventCode);

    /** The clipboard's first item as text, or null when there is none. */
    CharSequence clipboardText();

    /** Shows the keyboard's settings. */
    void openSettings();

    /** Moves to the next input method. */
    void switchToNextIme();
}
