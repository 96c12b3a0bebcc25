/*
 * Hit-test record for one drawn key, tying the key and its label either to a rectangle or to a
 * ring sector around a center point. contains and distanceTo both first map the touch point
 * through transform back to unscaled layout coordinates. They then test the sector if one is
 * present and the rectangle otherwise. distanceTo gives zero inside the core or sector and grows
 * with how far the touch lies outside it.
 */
package app.calc;

import android.graphics.RectF;

import kotlin.jvm.internal.Intrinsics;
import payload.PaintFactory;

public final class TouchHit {
    public final RectF bounds;

    public final ImeKey key;

    public final Sector sector;
    public final float centerX;
    public final float centerY;
    public final boolean flip;

    public final String label;
    public final float popX;
    public final float popY;

    public final Transform transform;

    public final boolean func;

    public final Sector core;

    /**
     * Radius bounds are half-open, with the inner radius included and the outer excluded, and so
     * are the angle bounds. Angles come from atan2 in radians, within -π to π.
     */
    public final boolean contains(float x, float y) {
        float unscaledX = this.transform.unscaleX(x);
        float unscaledY = this.transform.unscaleY(y);
        Sector sector = this.sector;
        if (sector != null) {
            // dy is centerY minus y, so positive angles point up on screen. With flip false, dx is
            // measured leftward from the center, and flip mirrors it to rightward.
            float dx = this.flip ? unscaledX - this.centerX : this.centerX - unscaledX;
            float dy = this.centerY - unscaledY;
            float dist = (float) Math.hypot(dx, dy);
            float angle = (float) Math.atan2(dy, dx);
            return dist >= sector.innerRadius && dist < sector.outerRadius && angle >= sector.startAngle && angle < sector.endAngle;
        } else {
            // Without a sector, the unscaled point is tested against bounds, so such a hit needs a
            // non-null bounds.
            return this.bounds.contains(unscaledX, unscaledY);
        }
    }

    /**
     * Prefers core over sector and returns Float.MAX_VALUE when neither exists, so rectangle-only
     * hits rank as infinitely far.
     */
    public final float distanceTo(float x, float y) {
        Sector s = this.core;
        if (s == null) {
            s = this.sector;
            if (s == null) {
                return Float.MAX_VALUE;
            }
        }
        float unscaledX = this.transform.unscaleX(x);
        float unscaledY = this.transform.unscaleY(y);
        float dx = this.flip ? unscaledX - this.centerX : this.centerX - unscaledX;
        float dy = this.centerY - unscaledY;
        float dist = (float) Math.hypot(dx, dy);
        float angle = (float) Math.atan2(dy, dx);
        float cd = 0.0f;
        if (dist < s.innerRadius) {
            cd = s.innerRadius - dist;
        } else if (dist > s.outerRadius) {
            cd = dist - s.outerRadius;
        }
        float ca = 0.0f;
        if (angle < s.startAngle) {
            ca = s.startAngle - angle;
        } else if (angle > s.endAngle) {
            ca = angle - s.endAngle;
        }
        // Radial overshoot and angular overshoot times radius, an arc length, are combined by
        // hypot. For dist 50 with a ring from 20 to 40 and an angle 0.1 past endAngle, cd is 10,
        // ca*dist is 5 and the result is about 11.18.
        return (float) Math.hypot(cd, ca * dist);
    }

    /**
     * Compares all twelve fields in declaration order: floats via Float.compare and nullable ones
     * via Intrinsics.areEqual.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TouchHit)) {
            return false;
        }
        TouchHit byCurrentAction = (TouchHit) obj;
        if (!Intrinsics.areEqual(this.bounds, byCurrentAction.bounds)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.key, byCurrentAction.key)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sector, byCurrentAction.sector)) {
            return false;
        }
        if (Float.compare(this.centerX, byCurrentAction.centerX) != 0) {
            return false;
        }
        if (Float.compare(this.centerY, byCurrentAction.centerY) != 0) {
            return false;
        }
        if (this.flip != byCurrentAction.flip) {
            return false;
        }
        if (!Intrinsics.areEqual(this.label, byCurrentAction.label)) {
            return false;
        }
        if (Float.compare(this.popX, byCurrentAction.popX) != 0) {
            return false;
        }
        if (Float.compare(this.popY, byCurrentAction.popY) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.transform, byCurrentAction.transform)) {
            return false;
        }
        if (this.func != byCurrentAction.func) {
            return false;
        }
        return Intrinsics.areEqual(this.core, byCurrentAction.core);
    }

    @Override
    public final int hashCode() {
        int result = this.bounds.hashCode() * 31;
        result = (this.key.hashCode() + result) * 31;
        result = (result + ((this.sector == null) ? 0 : this.sector.hashCode())) * 31;
        result = PaintFactory.hashFloat(this.centerX, result, 31);
        result = PaintFactory.hashFloat(this.centerY, result, 31);
        result = (Boolean.hashCode(this.flip) + result) * 31;
        result = PaintFactory.hashString(this.label, result, 31);
        result = PaintFactory.hashFloat(this.popX, result, 31);
        result = PaintFactory.hashFloat(this.popY, result, 31);
        result = (this.transform.hashCode() + result) * 31;
        result = (Boolean.hashCode(this.func) + result) * 31;
        return result + ((this.core != null) ? this.core.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Hit(rect=" + this.bounds + ", key=" + this.key + ", sector=" + this.sector + ", cx=" + this.centerX + ", cy=" + this.centerY + ", flip=" + this.flip + ", label=" + this.label + ", popX=" + this.popX + ", popY=" + this.popY + ", tx=" + this.transform + ", func=" + this.func + ", core=" + this.core + ")";
    }

    /**
     * key, label and tx must be non-null. bounds, sector and core are not checked; contains and
     * distanceTo handle the null sector and core cases.
     */
    public TouchHit(RectF bounds, ImeKey key, Sector sector, float cx, float cy, boolean flip, String label, float popX, float popY, Transform transform, boolean func, Sector core) {
        super();
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(transform, "tx");
        this.bounds = bounds;
        this.key = key;
        this.sector = sector;
        this.centerX = cx;
        this.centerY = cy;
        this.flip = flip;
        this.label = label;
        this.popX = popX;
        this.popY = popY;
        this.transform = transform;
        this.func = func;
        this.core = core;
    }
}
