/*
 * One listener class serves both buttons of the anniversary screen and picks its action from the
 * mode fixed at construction.
 */
package app.calc;

import android.view.View;

import com.drabero.fanyun.AnniversaryActivity;

/**
 * The anniversary screen's buttons: mode 0 opens the editor for a new entry, any other mode goes
 * back.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final AnniversaryActivity activity;
    public final int mode;

    public MenuClickListener(AnniversaryActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (mode == 0) {
            activity.showEditor(null);
        } else {
            // finish closes the activity and returns to the screen that opened it.
            activity.finish();
        }
    }
}
