/*
 * One click handler for MemoActivity buttons, chosen by the action given at construction: action 0
 * closes the activity with finish(), and any other value calls addMemo().
 */
package app.calc;

import android.view.View;

import com.drabero.fanyun.MemoActivity;

public final class MemoButtonListener implements View.OnClickListener {

    public final int action;
    public final MemoActivity activity;

    public MemoButtonListener(MemoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MemoActivity act = this.activity;
        if (action == 0) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act, "activity");
            act.finish();
        } else {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act, "activity");
            act.addMemo();
        }
    }
}
