/*
 * Handles the confirm button of a delete dialog by removing the item at the stored position and
 * then saving the list. Mode 0 treats the activity as a MemoActivity and works on its memos; any
 * other mode treats it as a PhrasesActivity and works on its phrases.
 */
package app.calc;

import android.app.Activity;
import android.content.DialogInterface;

import com.drabero.fanyun.MemoActivity;
import com.drabero.fanyun.PhrasesActivity;

public final class DeleteItemListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Activity activity;
    public final int position;

    public DeleteItemListener(Activity activity, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity act = activity;
        int pos = position;
        // The activity must be of the type the mode selects, or the cast throws
        // ClassCastException. The position must still be a valid index when the button is clicked.
        if (mode == 0) {
            MemoActivity memoActivity = (MemoActivity) act;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(memoActivity, "activity");
            memoActivity.memos.remove(pos);
            memoActivity.saveMemos();
        } else {
            PhrasesActivity phrasesActivity = (PhrasesActivity) act;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(phrasesActivity, "activity");
            phrasesActivity.phrases.remove(pos);
            phrasesActivity.savePhrases();
        }
    }
}
