/*
 * Runnable that shows an update dialog over the given activity, with translated Download and Later
 * buttons.
 */
package app.calc;

import android.app.Activity;
import android.app.AlertDialog;

import com.drabero.fanyun.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ShowUpdateDialog implements Runnable {
    public final MainActivity activity;

    public final String title;

    public final String message;

    public final String url;

    public ShowUpdateDialog(MainActivity activity, String title, String message, String url) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.url = url;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "activity");
        // title and url must be non-null; message is not checked and is passed on as it is.
        String title = this.title;
        Intrinsics.checkNotNullParameter(title, "title");
        String url = this.url;
        Intrinsics.checkNotNullParameter(url, "url");
        // A dialog shown on a finishing activity can fail to attach to its window, so the dialog
        // is skipped in that case. Later has no listener and only dismisses.
        if (!activity.isFinishing()) {
            (new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(LocalizedStrings.translate("Download"), new DownloadClick(activity, url, 2)).setNegativeButton(LocalizedStrings.translate("Later"), null)).show();
        }
    }
}
