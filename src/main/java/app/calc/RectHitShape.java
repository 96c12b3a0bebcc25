/*
 * Rectangular hit region: hitTest maps the touch point back through the transform's unscale
 * methods and checks it against bounds.
 */
package app.calc;

import android.graphics.RectF;

import kotlin.jvm.internal.Intrinsics;

public final class RectHitShape extends HitRegion
{
    public final RectF bounds;
    public final boolean clipped;
    public final Transform transform;

    public RectHitShape(RectF bounds, boolean clipped, Transform transform)
    {
        super();
        Intrinsics.checkNotNullParameter(transform, "tx");
        this.bounds = bounds;
        this.clipped = clipped;
        this.transform = transform;
    }

    @Override
    public final boolean hitTest(float x, float y)
    {
        float ux = transform.unscaleX(x);
        float uy = transform.unscaleY(y);
        // RectF.contains includes the left and top edges but excludes the right and bottom, and an
        // empty rectangle never hits.
        return bounds.contains(ux, uy);
    }
}
