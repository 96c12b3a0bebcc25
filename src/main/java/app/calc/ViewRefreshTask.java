/*
 * Runnable that, by kind, either runs the owner view's deferred work through
 * ImeKeyboardView.runDeferred (kind 0) or only invalidates the view so it redraws (any other
 * kind).
 */
package app.calc;

public final class ViewRefreshTask implements Runnable {
    public final int kind;
    public final ImeKeyboardView owner;

    public ViewRefreshTask(ImeKeyboardView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ImeKeyboardView.runDeferred(this.owner);
                return;
            default:
                ImeKeyboardView owner = this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "owner");
                owner.invalidate();
                return;
        }
    }
}
