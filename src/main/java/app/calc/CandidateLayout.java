/*
 * Function object that lays out one row: it passes the list it receives to
 * ImeKeyboardView.layoutRow along with the renderer, text width, paint and spacing captured at
 * construction. The scale sits in a shared FloatRef, so whoever holds that reference can change it
 * between calls.
 */
package app.calc;

import android.graphics.Paint;

import java.util.List;

public final class CandidateLayout extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final Paint paint;
    public final kotlin.jvm.internal.Ref.FloatRef scale;
    public final ImeKeyboardView renderer;
    public final float spacing;
    public final float textWidth;

    public CandidateLayout(kotlin.jvm.internal.Ref.FloatRef scale, ImeKeyboardView renderer, float textWidth, Paint paint, float spacing) {
        super(1);
        this.scale = scale;
        this.renderer = renderer;
        this.textWidth = textWidth;
        this.paint = paint;
        this.spacing = spacing;
    }

    @Override
    public final Object invoke(Object obj) {
        // A null argument makes checkNotNullParameter throw before layoutRow is reached.
        List list = (List) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "it");
        // scale.element is read on every call, so a change to scale after construction takes effect.
        float scaleValue = this.scale.element;
        return ImeKeyboardView.layoutRow(this.renderer, this.textWidth, this.paint, this.spacing, list, scaleValue);
    }
}
