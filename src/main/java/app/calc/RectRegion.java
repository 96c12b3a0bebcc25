/*
 * Rectangular counterpart of ArcHitRegion, using the same view-to-unscaled mapping through tx.
 */
package app.calc;

import android.graphics.RectF;

/** 矩形命中区：视图坐标先经 tx 反变换，再判断是否落在 rect 内 */
public final class RectRegion extends HitRegion {
    public final RectF rect;
    public final Transform tx;
    public RectRegion(RectF rect, Transform tx) {
        this.rect = rect; this.tx = tx;
    }
    @Override
    public final boolean hitTest(float vx, float vy) {
        float wx = tx.unscaleX(vx), wy = tx.unscaleY(vy);
        // RectF.contains accepts the left and top edges but not the right and bottom ones, and is
        // false for an empty rect.
        return rect.contains(wx, wy);
    }
}
