/*
 * Runnable with three behaviours on a shared view, chosen by kind. Kind 0 steps an interpolation
 * and reposts itself each animation frame until progress reaches 1. Kind 1 marks the view as
 * repeating, sends a BlankKey selection and repeats every 60 ms. Any other kind advances the hint
 * index at the view's hintInterval while no preedit syllable is shown. Kind 1 and the hint kind
 * reschedule themselves on uiHandler every time, so they keep running until removed from that
 * handler.
 */
package app.calc;

public final class KeyboardAnimator implements Runnable {
    public final int kind;
    public final ImeKeyboardView owner;

    public KeyboardAnimator(ImeKeyboardView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ImeKeyboardView imeKeyboardView = this.owner;
                // Progress grows by 0.18 per frame and reaches 1 on the sixth frame (0.18 × 6 =
                // 1.08). That step snaps to animTarget instead of overshooting.
                float f = imeKeyboardView.animProgress + 0.18f;
                imeKeyboardView.animProgress = f;
                if (f >= 1.0f) {
                    f = imeKeyboardView.animTarget;
                } else {
                    float f2 = imeKeyboardView.animStart;
                    // Linear interpolation from animStart toward animTarget. Example: start 0 and
                    // target 100 at progress 0.36 give 36.
                    f = (((imeKeyboardView.animTarget - f2) * f) + f2);
                }
                imeKeyboardView.animValue = f;
                imeKeyboardView.invalidate();
                if (imeKeyboardView.animProgress < 1.0f) {
                    imeKeyboardView.postOnAnimation(this);
                }
                return;
            case 1:
                ImeKeyboardView owner = this.owner;
                owner.repeating = true;
                SelectionListener listener = owner.getListener();
                if (listener != null) {
                    listener.onSelected(BlankKey.INSTANCE);
                }
                owner.uiHandler.postDelayed(this, 60L);
                return;
            default:
                // The hint rotates only while the preedit syllable is empty, but the task
                // reschedules itself either way.
                if (this.owner.getPreeditSyllable().length() == 0) {
                    ImeKeyboardView view = this.owner;
                    view.setHintIdx(view.getHintIdx() + 1);
                    view.hintChangedAt = System.currentTimeMillis();
                    view.invalidate();
                }
                this.owner.uiHandler.postDelayed(this, this.owner.hintInterval);
                return;
        }
    }
}
