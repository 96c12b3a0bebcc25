/*
 * Immutable key for the geometry of one ring band: centre, inner and outer radius, handedness, end
 * angle and span. It can serve as a hash-map key because equals and hashCode both use all seven
 * fields.
 */
package app.calc;

import payload.PaintFactory;

public final class BandPathKey {
    public final float cx;
    public final float cy;
    public final float innerRadius;
    public final float outerRadius;
    public final boolean leftHanded;
    public final float endAngle;
    public final float spanAngle;

    public BandPathKey(float cx, float cy, float innerRadius, float outerRadius, boolean leftHanded, float endAngle, float spanAngle) {
        this.cx = cx;
        this.cy = cy;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.leftHanded = leftHanded;
        this.endAngle = endAngle;
        this.spanAngle = spanAngle;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BandPathKey)) {
            return false;
        }
        BandPathKey that = (BandPathKey) other;
        if (Float.compare(this.cx, that.cx) != 0) return false;
        if (Float.compare(this.cy, that.cy) != 0) return false;
        if (Float.compare(this.innerRadius, that.innerRadius) != 0) return false;
        if (Float.compare(this.outerRadius, that.outerRadius) != 0) return false;
        if (this.leftHanded != that.leftHanded) return false;
        if (Float.compare(this.endAngle, that.endAngle) != 0) return false;
        return Float.compare(this.spanAngle, that.spanAngle) == 0;
    }

    @Override
    public final String toString() {
        // The labels ri, ro and lh stand for innerRadius, outerRadius and leftHanded.
        StringBuilder sb = new StringBuilder("BandPathKey(cx=");
        sb.append(this.cx);
        sb.append(", cy=");
        sb.append(this.cy);
        sb.append(", ri=");
        sb.append(this.innerRadius);
        sb.append(", ro=");
        sb.append(this.outerRadius);
        sb.append(", lh=");
        sb.append(this.leftHanded);
        sb.append(", end=");
        sb.append(this.endAngle);
        sb.append(", span=");
        sb.append(this.spanAngle);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.spanAngle) + PaintFactory.hashFloat(this.endAngle, (Boolean.hashCode(this.leftHanded) + PaintFactory.hashFloat(this.outerRadius, PaintFactory.hashFloat(this.innerRadius, PaintFactory.hashFloat(this.cy, Float.hashCode(this.cx) * 31, 31), 31), 31)) * 31, 31);
    }
}
