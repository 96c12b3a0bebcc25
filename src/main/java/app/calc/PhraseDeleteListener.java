/*
 * Handles a choice on a phrase's action list. Choice 0 opens the phrase editor for that index. Any
 * other choice opens a confirmation dialog whose delete button hands the index to a
 * DeleteItemListener in mode 1.
 */
package app.calc;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.drabero.fanyun.PhrasesActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PhraseDeleteListener implements DialogInterface.OnClickListener {
    public final PhrasesActivity activity;
    public final int index;
    public final String phrase;

    public PhraseDeleteListener(PhrasesActivity activity, int index, String phrase) {
        this.activity = activity;
        this.index = index;
        this.phrase = phrase;
    }

    @Override
    public final void onClick(DialogInterface it, int which) {
        int i = PhrasesActivity.defaultFlag;
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(phrase, "phrase");
        if (which == 0) { activity.showPhraseDialog(Integer.valueOf(index)); return; }
        // The confirmation shows the phrase text itself, and its cancel button has no listener, so
        // it only closes the dialog.
        new AlertDialog.Builder(activity).setTitle("删除这条短语？").setMessage(phrase).setNegativeButton("取消", null)
                .setPositiveButton("删除", new DeleteItemListener(activity, index, 1)).show(); return;
    }
}
