/*
 * Editor action listener that, on the send action, shows a short toast with a translated prefix
 * followed by the field's current text.
 */
package app.calc;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabero.fanyun.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SendOnEnter implements TextView.OnEditorActionListener {
    public final EditText editText;
    public final MainActivity activity;

    public SendOnEnter(final EditText editText, final MainActivity activity) {
        super();
        this.editText = editText;
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        final EditText input = this.editText;
        Intrinsics.checkNotNullParameter(input, "editText");
        final MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Returning false for other actions leaves them to the default handling.
        if (actionId != EditorInfo.IME_ACTION_SEND) {
            return false;
        }
        // The text is read when the action fires, so the toast shows what the field holds at that
        // moment; the field itself is left unchanged.
        Toast.makeText(input.getContext(), new StringBuilder().append(LocalizedStrings.translate("Sent: ")).append(input.getText()).toString(), Toast.LENGTH_SHORT).show();
        // Returning true marks the send action as consumed.
        return true;
    }
}
