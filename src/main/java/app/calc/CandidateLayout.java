package app.calc;

import android.graphics.Paint;

import java.util.List;

/**
 * Callback that lays out a row from the given list using a fixed width, paint and spacing.
 */
public final class CandidateLayout extends q.g_2 implements p.l_2 {
    public final Paint paint;
    public final q.j_2 scale;
    public final ImeKeyboardView renderer;
    public final float spacing;
    public final float textWidth;

    public CandidateLayout(q.j_2 scale, ImeKeyboardView renderer, float textWidth, Paint paint, float spacing) {
        this.scale = scale;
        this.renderer = renderer;
        this.textWidth = textWidth;
        this.paint = paint;
        this.spacing = spacing;
    }

    @Override
    public final Object b(Object obj) {
        List list = (List) obj;
        q.f_2.f(list, "it");
        // scale.a is read on every call, so a change to scale after construction takes effect.
        float scaleValue = this.scale.a;
        return ImeKeyboardView.layoutRow(this.renderer, this.textWidth, this.paint, this.spacing, list, scaleValue);
    }
}
