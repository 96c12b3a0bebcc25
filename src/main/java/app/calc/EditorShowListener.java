/*
 * Wires the Save button only once the dialog is showing, since AlertDialog.getButton gives no
 * button before the dialog has been created. It carries the editor's date picker, name field, kind
 * spinner, the activity and the entry being edited, and hands all of them on unchanged to a new
 * AnniversarySaveListener.
 */
package app.calc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.drabero.fanyun.AnniversaryActivity;

/**
 * Once the anniversary editor is shown, wires its Save button to AnniversarySaveListener, so the
 * dialog stays open when the entry is refused.
 */
public final class EditorShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final DatePicker date;
    public final EditText name;
    public final Spinner kind;
    public final AnniversaryActivity activity;
    public final Anniversary original;

    public EditorShowListener(AlertDialog dialog, DatePicker date, EditText name, Spinner kind,
                              AnniversaryActivity activity, Anniversary original) {
        this.dialog = dialog;
        this.date = date;
        this.name = name;
        this.kind = kind;
        this.activity = activity;
        this.original = original;
    }

    @Override
    public void onShow(DialogInterface d) {
        // A listener set on the Button itself takes the place of the dialog's own button handling,
        // which would dismiss the dialog on every press.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new AnniversarySaveListener(dialog, date, name, kind, activity, original));
    }
}
