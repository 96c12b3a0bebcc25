/*
 * Click handler that validates a dialog's text field, then adds or replaces a phrase in the
 * activity's list, saves the list, and closes the dialog only when saving reports success.
 */
package app.calc;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.drabero.fanyun.PhrasesActivity;

public final class PhraseSaveClickListener implements View.OnClickListener
{
    public final Integer index;
    public final EditText input;
    public final PhrasesActivity activity;
    public final AlertDialog dialog;

    public PhraseSaveClickListener(AlertDialog dialog, EditText input, PhrasesActivity activity, Integer index)
    {
        this.input = input;
        this.index = index;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        // Leading and trailing whitespace is trimmed, so input of only spaces counts as empty and
        // gets an error on the field.
        String text = kotlin.text.StringsKt.trim(input.getText().toString()).toString();
        if (text.length() == 0)
        {
            input.setError("\u8bf7\u8f93\u5165\u5185\u5bb9");
        }
        else
        {
            // a null index means a new phrase, otherwise the phrase at that position is replaced
            if (index == null)
            {
                activity.phrases.add(text);
            }
            else
            {
                // index must be a valid position in phrases, otherwise set throws.
                activity.phrases.set(index, text);
            }
            // When savePhrases returns false, the dialog stays open, but the in-memory list has
            // already changed.
            if (activity.savePhrases())
            {
                dialog.dismiss();
            }
        }
    }
}
