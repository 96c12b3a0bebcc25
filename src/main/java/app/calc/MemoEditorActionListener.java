/*
 * Editor-action handler for MemoActivity's input field. Every action calls addMemo and returns
 * true to mark the event handled, whatever the actionId or event.
 */
package app.calc;

import android.view.KeyEvent;
import android.widget.TextView;

import com.drabero.fanyun.MemoActivity;

public final class MemoEditorActionListener implements TextView.OnEditorActionListener {

    public final MemoActivity activity;

    public MemoEditorActionListener(MemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.activity, "activity");
        this.activity.addMemo();
        return true;
    }
}
