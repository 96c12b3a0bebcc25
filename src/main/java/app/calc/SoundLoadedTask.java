/*
 * Finishes one sound load on the view's handler. It deletes the file recorded for that sound id,
 * marks the id loaded on success, and plays it if it is the id waiting to play. It then clears
 * that waiting id whether or not loading succeeded.
 */
package app.calc;

import android.media.SoundPool;

import java.io.File;

public final class SoundLoadedTask implements Runnable {
    public final ImeKeyboardView owner;
    public final SoundPool pool;
    public final int soundId;
    public final int status;

    public SoundLoadedTask(ImeKeyboardView owner, SoundPool pool, int soundId, int status) {
        this.owner = owner;
        this.pool = pool;
        this.soundId = soundId;
        this.status = status;
    }

    @Override
    public final void run() {
        ImeKeyboardView owner = this.owner;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "owner");
        // Results from a pool other than the view's current one are ignored, e.g. after the pool
        // has been replaced.
        if (owner.soundPool == this.pool) {
            int i = this.soundId;
            File file = owner.pendingSoundFiles.remove(i);
            if (file != null) {
                file.delete();
            }
            // Status 0 is SoundPool's success code. Other statuses still delete the file and clear
            // the pending id, but never mark the id loaded.
            if (this.status == 0) {
                owner.loadedSoundIds.add(i);
                if (owner.playOnLoad) {
                    Integer num = owner.pendingSoundId;
                    if (num != null && num.intValue() == i) {
                        owner.playSound(i, 0.38f);
                    }
                }
            }
            Integer num2 = owner.pendingSoundId;
            if (num2 != null && num2.intValue() == i) {
                owner.pendingSoundId = null;
            }
        }
    }
}
