package app.calc;

import android.app.Activity;
import android.app.AlertDialog;

import com.drabero.fanyun.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows the update offer when run, typically after being posted to the activity.
 */
public final class ShowUpdateDialog implements Runnable {
    public final MainActivity activity;

    public final String title;

    public final String message;

    public final String url;

    public ShowUpdateDialog(MainActivity $this_runCatching, String title, String message, String url) {
        this.activity = $this_runCatching;
        this.title = title;
        this.message = message;
        this.url = url;
    }

    @Override
    public final void run() {
        Activity $this$runCatching = this.activity;
        Intrinsics.checkNotNullParameter($this$runCatching, "$this_runCatching");
        String title = this.title;
        Intrinsics.checkNotNullParameter(title, "$title");
        String url = this.url;
        Intrinsics.checkNotNullParameter(url, "$url");
        // The dialog is skipped on a finishing activity, where showing a window can fail. message
        // is not checked and may be null. Later just dismisses.
        if (!$this$runCatching.isFinishing()) {
            (new AlertDialog.Builder($this$runCatching).setTitle(title).setMessage(message).setPositiveButton(LocalizedStrings.translate("Download"), new DownloadClick($this$runCatching, url, 2)).setNegativeButton(LocalizedStrings.translate("Later"), null)).show();
        }
    }
}
