/*
 * Attaches the save handler once the dialog is shown, replacing the positive button's default
 * click behaviour so that bad input can keep the dialog open.
 */
package app.calc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import com.drabero.fanyun.MemoActivity;

public final class EditDialogShowListener implements DialogInterface.OnShowListener {
    public final int position;
    public final AlertDialog dialog;
    public final EditText editInput;
    public final MemoActivity activity;

    public EditDialogShowListener(int position, AlertDialog dialog, EditText editInput, MemoActivity activity) {
        this.position = position;
        this.dialog = dialog;
        this.editInput = editInput;
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialoginterface) {
        // AlertDialog.getButton returns the button only after the dialog is shown, which is why
        // this runs in onShow.
        Button savebutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        savebutton.setOnClickListener(new EditDialogClickListener(position, dialog, editInput, activity));
    }
}
