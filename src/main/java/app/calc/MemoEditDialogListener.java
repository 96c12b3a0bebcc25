/*
 * Opens an edit dialog for the memo at the stored position, prefilled with its current text and
 * limited to 100 characters. The Save button is created with no listener, and the dialog, field,
 * position and activity are handed to an EditDialogShowListener that is attached before the dialog
 * is shown.
 */
package app.calc;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.drabero.fanyun.MemoActivity;

public final class MemoEditDialogListener implements View.OnClickListener {

    public final MemoActivity activity;
    public final int position;

    public MemoEditDialogListener(MemoActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this.activity, "activity");
        MemoActivity act = this.activity;
        EditText et = new EditText(act);
        InputFilter[] filters = {new InputFilter.LengthFilter(100)};
        et.setFilters(filters);
        // position must be a valid index in memos when the click happens.
        et.setText((CharSequence)act.memos.get(position));
        AlertDialog dialog = new AlertDialog.Builder(act)
            .setTitle(LocalizedStrings.translate("Edit memo"))
            .setView(et)
            .setNegativeButton(LocalizedStrings.translate("Cancel"), null)
            .setPositiveButton(LocalizedStrings.translate("Save"), null)
            .create();
        // The show listener is set before show() so that it is in place when the dialog appears.
        dialog.setOnShowListener(new EditDialogShowListener(position, dialog, et, act));
        dialog.show();
    }
}
