/*
 * Forwards each SoundPool load-complete callback, with its pool, sound id and status, to the owner
 * view's uiHandler as a SoundLoadedTask. The handling then runs from that handler instead of
 * inside the callback.
 */
package app.calc;

import android.media.SoundPool;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final ImeKeyboardView owner;

    public SoundLoadListener(ImeKeyboardView owner) {
        this.owner = owner;
    }

    @Override
    public final void onLoadComplete(final SoundPool pool, final int soundId, final int status) {
        ImeKeyboardView imeKeyboardView = this.owner;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(imeKeyboardView, "owner");
        imeKeyboardView.uiHandler.post(new SoundLoadedTask(imeKeyboardView, pool, soundId, status));
    }
}
