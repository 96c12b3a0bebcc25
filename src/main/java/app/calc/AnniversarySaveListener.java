/*
 * Handles the save click of an anniversary dialog by reading the name, date and kind widgets into
 * an Anniversary. When no original entry is given, the new entry is appended to a copy of the
 * activity's list. When an original is given, the copy instead has the entry with the same id
 * swapped for the edited one. The rebuilt list is handed to the activity's saveAnniversaries, and
 * the dialog is dismissed only when that call returns true. If isValid rejects the entry, the name
 * field shows an error and nothing is saved.
 */
package app.calc;

import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.drabero.fanyun.AnniversaryActivity;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

/**
 * 纪念日对话框的保存按钮：校验名称后新增条目，或替换 id 相同的原条目，保存成功则关闭对话框。
 */
public final class AnniversarySaveListener implements View.OnClickListener {

    public final DatePicker date;
    public final EditText name;
    public final Spinner kind;
    public final Anniversary original;
    public final AnniversaryActivity activity;
    public final AlertDialog dialog;

    public AnniversarySaveListener(AlertDialog dialog, DatePicker date, EditText name, Spinner kind,
                                   AnniversaryActivity activity, Anniversary original) {
        this.date = date;
        this.name = name;
        this.kind = kind;
        this.original = original;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Focus is taken off the picker before its year, month and day are read.
        date.clearFocus();

        String title = name.getText().toString();
        int year = date.getYear();
        // DatePicker months are zero-based, so adding 1 stores January as 1 and December as 12.
        int month = date.getMonth() + 1;
        int day = date.getDayOfMonth();
        AnniversaryKind anniversaryKind;
        // Spinner position 0 maps to BIRTHDAY; every other position maps to ANNIVERSARY.
        if (kind.getSelectedItemPosition() == 0) {
            anniversaryKind = AnniversaryKind.BIRTHDAY;
        } else {
            anniversaryKind = AnniversaryKind.ANNIVERSARY;
        }

        String uuid = UUID.randomUUID().toString();
        // The title is trimmed before validation, so a name made only of spaces reaches isValid as
        // an empty string.
        String trimmedTitle = kotlin.text.StringsKt.trim(title).toString();
        Anniversary anniversary = new Anniversary(uuid, trimmedTitle, year, month, day, anniversaryKind);
        // Editing keeps the original id, which the replacement loop below matches on.
        if (original != null) {
            anniversary = new Anniversary(original.id, trimmedTitle, year, month, day, anniversaryKind);
        }

        // On failure the dialog stays open and the activity's list is untouched.
        if (!anniversary.isValid()) {
            name.setError("\u8bf7\u8f93\u5165\u540d\u79f0\uff0c\u4e14\u4e0d\u8981\u5305\u542b\u63a7\u5236\u5b57\u7b26");
            return;
        }
        ArrayList updated;
        if (original == null) {
            // A copy of the current list with the entry appended; the activity's own list is not
            // modified here.
            updated = (ArrayList) kotlin.collections.CollectionsKt.plus(activity.anniversaries, anniversary);
        } else {
            Iterable current = activity.anniversaries;
            // The list is rebuilt in order with the matching element replaced in place. If no id
            // matches, the result is an unchanged copy and nothing is added.
            updated = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(current, 10));
            for (Object item : current) {
                Anniversary existing = (Anniversary) item;
                Anniversary entry = Objects.equals(existing.id, anniversary.id) ? anniversary : existing;
                updated.add(entry);
            }
        }

        // A false return leaves the dialog open with the entered values.
        if (activity.saveAnniversaries(updated)) {
            dialog.dismiss();
        }
    }
}
