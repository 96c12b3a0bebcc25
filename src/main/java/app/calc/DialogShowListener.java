package app.calc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.drabero.fanyun.PhrasesActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final Integer value;
    public final PhrasesActivity activity;

    public DialogShowListener(AlertDialog dialog, EditText input, PhrasesActivity activity, Integer value) {
        this.dialog = dialog;
        this.input = input;
        this.value = value;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface it) {
        EditText editText = input;
        int i = PhrasesActivity.defaultFlag;
        Intrinsics.checkNotNullParameter(editText, "input");
        Intrinsics.checkNotNullParameter(activity, "activity");
        AlertDialog alertDialog = dialog;
        // Buttons exist only once the dialog is shown, so the listener is
        // attached here. Overriding the button's click this way also stops the dialog from closing
        // on its own.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PhraseSaveClickListener(alertDialog, editText, activity, value));
    }
}
