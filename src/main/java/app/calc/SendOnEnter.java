package app.calc;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabero.fanyun.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SendOnEnter implements TextView.OnEditorActionListener {
    public final EditText editText;
    public final MainActivity getInputConnection;

    public SendOnEnter(final EditText $this$apply, final MainActivity MainActivity) {
        super();
        this.editText = $this$apply;
        this.getInputConnection = MainActivity;
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        final EditText input = this.editText;
        Intrinsics.checkNotNullParameter(input, "$this_apply");
        final MainActivity activity = this.getInputConnection;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // 4 is EditorInfo.IME_ACTION_SEND. Returning false for other actions leaves them to the
        // default handling.
        if (actionId != 4) {
            return false;
        }
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(input.getContext(), new StringBuilder().append((Object) LocalizedStrings.translate("Sent: ")).append((Object) input.getText()).toString(), 0).show();
        return true;
    }
}
