/*
 * Dialog click listener bound at construction to one activity and one address; pressing the button
 * asks the system for any app that can VIEW that Uri.
 */
package app.calc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * The update dialog's Download button: opens the offered address. Kind 2 is the one ShowUpdateDialog
 * passes. With no app to open it, a short toast says so, as the keyboard's update badge does.
 */
public final class DownloadClick implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String url;
    public final int kind;

    public DownloadClick(Activity activity, String url, int kind) {
        this.activity = activity;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Only ActivityNotFoundException, raised when no installed app handles ACTION_VIEW for
            // the Uri, turns into the toast; anything else thrown by startActivity propagates.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, LocalizedStrings.translate("Cannot open the update page"), Toast.LENGTH_SHORT).show();
        }
    }
}
