/*
 * Handles a button in the privacy dialog by kind: kind 0 records acceptance and starts background
 * startup work, and any other kind closes the activity.
 */
package app.calc;

import android.content.Context;
import android.content.DialogInterface;

import com.drabero.fanyun.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import payload.StartupTask;

import java.util.concurrent.Executors;

public final class PrivacyDialogClick implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public PrivacyDialogClick(final MainActivity activity, final int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (this.kind) {
            default: {
                final MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "activity");
                activity.finish();
                break;
            }
            case 0: {
                final MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "activity");
                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously, so later reads of privacyAccepted see true immediately.
                activity.getSharedPreferences("ime", Context.MODE_PRIVATE).edit().putBoolean("privacyAccepted", true).apply();
                // The startup task runs on its own new single-thread executor, which keeps it off
                // the calling thread.
                Executors.newSingleThreadExecutor().execute(new StartupTask(activity, 2));
                break;
            }
        }
    }
}
