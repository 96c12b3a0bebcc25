/*
 * Handles the save button of a memo edit dialog: it trims the entered text, shows an error on the
 * field when nothing remains, and otherwise replaces the memo at position and closes the dialog.
 */
package app.calc;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import com.drabero.fanyun.MemoActivity;
import kotlin.text.StringsKt;

public final class EditDialogClickListener implements View.OnClickListener {
    public final int position;
    public final AlertDialog dialog;
    public final EditText editInput;
    public final MemoActivity activity;

    public EditDialogClickListener(int position, AlertDialog dialog, EditText editInput, MemoActivity activity) {
        this.position = position;
        this.dialog = dialog;
        this.editInput = editInput;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String newMemo = StringsKt.trim(editInput.getText().toString()).toString();

        if (newMemo.length() != 0) {
            activity.memos.set(position, newMemo);

            // When saving fails the dialog stays open with the edited text still in the field.
            if (activity.saveMemos()) {
                dialog.dismiss();
            }
        } else {
            editInput.setError(LocalizedStrings.translate("Enter some text"));
        }
    }
}
