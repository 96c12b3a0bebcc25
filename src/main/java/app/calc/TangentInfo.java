/*
 * Carries the four results of one tangent computation together, so computeArc can return them as
 * one value.
 */
package app.calc;

/** A tangent from GeometryUtils.computeArc: the reduced radius, the offset, the tangent length and its angle in degrees. */
public final class TangentInfo {
    public final float half;
    public final float extra;
    public final float len;
    public final float angle;

    public TangentInfo(float half, float extra, float len, float angle) {
        this.half = half;
        this.extra = extra;
        this.len = len;
        this.angle = angle;
    }
}
