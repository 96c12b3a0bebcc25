/*
 * Reads up to 256 characters on each side of the editor's selection, with flags 0 so no styled
 * text is requested.
 */
package app.calc;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.SurroundingText;

public abstract class SurroundingTextUtil {

    public static SurroundingText read(InputConnection inputConnection) {
        return inputConnection.getSurroundingText(256, 256, 0);
    }
}
