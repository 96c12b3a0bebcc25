/*
 * Opens an options dialog for one list item when it is clicked, choosing the activity type by
 * mode. Mode 0 treats the activity as a MemoActivity and asks for confirmation before deleting the
 * memo, with a DeleteItemListener in mode 0 on the positive button. Any other mode treats it as a
 * PhrasesActivity and shows a two-entry menu titled with the phrase, handled by a
 * PhraseDeleteListener. The stored label and position are passed on unchanged.
 */
package app.calc;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.drabero.fanyun.MemoActivity;
import com.drabero.fanyun.PhrasesActivity;

public final class ItemOptionsListener implements View.OnClickListener {

    public final int mode;
    public final Activity activity;
    public final String memo;
    public final int position;

    public ItemOptionsListener(Activity activity, String memo, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.memo = memo;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        String label = memo;
        Activity act = activity;
        int pos = position;
        if (mode == 0) {
            MemoActivity memoActivity = (MemoActivity) act;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(memoActivity, "activity");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(label, "memo");
            // The title and button labels go through LocalizedStrings, and Cancel has no listener,
            // so it only dismisses the dialog.
            new AlertDialog.Builder(memoActivity)
                .setTitle(LocalizedStrings.translate("Delete this memo?"))
                .setMessage((CharSequence)label)
                .setNegativeButton(LocalizedStrings.translate("Cancel"), null)
                .setPositiveButton(LocalizedStrings.translate("Delete"), new DeleteItemListener(memoActivity, pos, 0))
                .show();
        } else {
            PhrasesActivity phrasesActivity = (PhrasesActivity) act;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(phrasesActivity, "activity");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(label, "memo");
            // The menu entries are fixed literals, and PhraseDeleteListener receives the index of
            // the chosen entry.
            String[] options = {"编辑", "删除"};
            new AlertDialog.Builder(phrasesActivity)
                .setTitle((CharSequence)label)
                .setItems((CharSequence[])options, new PhraseDeleteListener(phrasesActivity, pos, label))
                .show();
        }
    }
}
