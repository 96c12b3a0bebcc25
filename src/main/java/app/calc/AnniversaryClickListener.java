/*
 * Binds one listed Anniversary to its activity, so a tap passes that exact entry to showEditor;
 * one listener is made per entry, and both fields are fixed at construction.
 */
package app.calc;

import android.view.View;

import com.drabero.fanyun.AnniversaryActivity;

/** A listed anniversary's button: opens the editor on that entry. */
public final class AnniversaryClickListener implements View.OnClickListener {
    public final AnniversaryActivity activity;
    public final Anniversary item;

    public AnniversaryClickListener(AnniversaryActivity activity, Anniversary item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        activity.showEditor(item);
    }
}
