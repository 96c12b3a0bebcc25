/*
 * Immutable value type: the four floats are set once in the constructor and read directly, with no
 * derived values or checks.
 */
package app.calc;

/** A label box that fits in an annular sector (GeometryUtils.computeSpan): mean radius, box size and the angles it covers. */
public final class ArcSpan {
    public final float center;
    public final float span;
    public final float start;
    public final float end;

    public ArcSpan(float center, float span, float start, float end) {
        this.center = center;
        this.span = span;
        this.start = start;
        this.end = end;
    }
}
