/*
 * Hit region shaped like a ring sector. A view point is first mapped back through tx, then checked
 * by GeometryUtils.isInRange against the centre, the inner and outer radius, the direction, the
 * start angle, the sweep and the gap.
 */
package app.calc;

/** 扇环命中区：视图坐标先经 tx 反变换，再做扇环范围判断 */
public final class ArcHitRegion extends HitRegion {
    public final float cx, cy, ri, ro, gap, sweepAngle, startAngle;
    public final boolean clockwise;
    public final Transform tx;
    public final int color;
    public ArcHitRegion(float cx, float cy, float ri, float ro, boolean clockwise, Transform tx, int color,
                        float start, float sweep, float gap) {
        this.cx = cx; this.cy = cy; this.ri = ri; this.ro = ro;
        this.clockwise = clockwise; this.tx = tx; this.color = color;
        this.startAngle = start; this.sweepAngle = sweep; this.gap = gap;
    }

    /** 起始角固定为 0；flags 含 0x200 时间隙取 0 */
    public ArcHitRegion(float cx, float cy, float ri, float ro, boolean clockwise, Transform tx, int color,
                        float sweep, float gap, int flags) {
        // Bit 0x200 of flags zeroes the gap: with flags 0x200 and a gap of 4, the region is tested
        // with gap 0.
        this(cx, cy, ri, ro, clockwise, tx, color, 0.0F, sweep, (flags & 0x200) != 0 ? 0.0F : gap);
    }

    @Override
    public final boolean hitTest(float vx, float vy) {
        // The sector's fields are compared in untransformed space, so the touch point is unscaled
        // before the range check.
        float wx = tx.unscaleX(vx), wy = tx.unscaleY(vy);
        return GeometryUtils.isInRange(wx, wy, cx, cy, ri, ro, clockwise, startAngle, sweepAngle, gap);
    }

    public final float getCx() {
        return cx;
    }

    public final float getCy() {
        return cy;
    }

    public final Transform getTx() {
        return tx;
    }
}
