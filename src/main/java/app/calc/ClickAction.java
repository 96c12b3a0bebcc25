/*
 * Turns a view click into one of two actions picked by an integer kind fixed at construction, so
 * one listener class serves several buttons.
 */
package app.calc;

import android.view.View;

import com.drabero.fanyun.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0 needs a MainActivity target and opens the privacy policy; any other kind needs a Function0.
 * A mismatched target throws ClassCastException.
 */
public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickAction(final int kind, final Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            // The default branch handles every kind except 0, including negative ones.
            default: {
                // A null target passes the cast and is then rejected by the null check instead of
                // failing inside invoke.
                final Function0 onClick = (Function0) this.target;
                Intrinsics.checkNotNullParameter(onClick, "target");
                onClick.invoke();
                break;
            }
            case 0: {
                final MainActivity activity = (MainActivity) this.target;
                Intrinsics.checkNotNullParameter(activity, "target");
                activity.showPrivacyPolicy(true);
                break;
            }
        }
    }
}
