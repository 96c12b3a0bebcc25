/*
 * Click handler for the phrases screen, picked by mode. Mode 0 opens the editor for a new phrase,
 * and mode 1 resets the phrase list to the built-in auto replies and saves it. Any other mode
 * closes the activity.
 */
package app.calc;

import android.view.View;

import com.drabero.fanyun.PhrasesActivity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PhrasesClickListener implements View.OnClickListener {
    public final PhrasesActivity activity;
    public final int mode;

    public PhrasesClickListener(PhrasesActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View it) {
        switch (mode) {
            case 0: { int i = PhrasesActivity.defaultFlag;
                Intrinsics.checkNotNullParameter(activity, "activity");
                activity.showPhraseDialog(null); return; }
            case 1: { int i = PhrasesActivity.defaultFlag;
                Intrinsics.checkNotNullParameter(activity, "activity");
                // toMutableList makes a new list, so later edits to phrases leave the shared
                // AUTO_REPLIES list untouched.
                activity.phrases = CollectionsKt.toMutableList(UnitConverter.AUTO_REPLIES);
                activity.savePhrases(); return; }
            default: { int i = PhrasesActivity.defaultFlag;
                Intrinsics.checkNotNullParameter(activity, "activity");
                activity.finish(); return; }
        }
    }
}
