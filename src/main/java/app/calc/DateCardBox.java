/*
 * Immutable value holding a box's four edges, a scale and four display flags, with value equality
 * and two shortcuts for building variants. copy rebuilds a box from an existing one, taking the
 * new edges and scale unless a mask bit keeps the old value. The masked constructor fixes scale at
 * 1.0 and can force two of the flags off.
 */
package app.calc;

import payload.PaintFactory;

public final class DateCardBox {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;
    public final boolean details;
    public final boolean clock;
    public final float scale;
    public final boolean rightAligned;
    public final boolean almanac;

    public DateCardBox(float left, float top, float right, float bottom, boolean details, boolean clock, float scale, boolean rightAligned, boolean almanac) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.details = details;
        this.clock = clock;
        this.scale = scale;
        this.rightAligned = rightAligned;
        this.almanac = almanac;
    }

    public final float getTop() {
        return this.top;
    }

    public final float getLeft() {
        return this.left;
    }

    // A set bit in mask keeps the box's current value instead of the given one.
    public static DateCardBox copy(DateCardBox dateCardBox, float left, float top, float right, float bottom, float scale, int mask) {
        // Bits 1, 2, 4, 8 and 64 guard left, top, right, bottom and scale. With mask 5 the result
        // keeps the old left and right and takes the given top, bottom and scale. Bits 16 and 32
        // have no effect here, and the four flags are always copied from the source.
        float newLeft = (mask & 1) != 0 ? dateCardBox.left : left;
        float newTop = (mask & 2) != 0 ? dateCardBox.top : top;
        float newRight = (mask & 4) != 0 ? dateCardBox.right : right;
        float newBottom = (mask & 8) != 0 ? dateCardBox.bottom : bottom;
        float newScale = (mask & 64) != 0 ? dateCardBox.scale : scale;
        return new DateCardBox(newLeft, newTop, newRight, newBottom, dateCardBox.details, dateCardBox.clock, newScale, dateCardBox.rightAligned, dateCardBox.almanac);
    }

    /**
     * Floats go through Float.compare, so two NaN values count as equal while 0.0 and -0.0 do not,
     * matching Float.hashCode.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DateCardBox)) {
            return false;
        }
        DateCardBox e = (DateCardBox)other;
        if (Float.compare(this.left, e.left) != 0) {
            return false;
        }
        if (Float.compare(this.top, e.top) != 0) {
            return false;
        }
        if (Float.compare(this.right, e.right) != 0) {
            return false;
        }
        if ((Float.compare(this.bottom, e.bottom)) != 0) {
            return false;
        }
        if ((this.details != e.details)) {
            return false;
        }
        if (this.clock != e.clock) {
            return false;
        }
        if (Float.compare(this.scale, e.scale) != 0) {
            return false;
        }
        if (this.rightAligned != e.rightAligned) {
            return false;
        }
        return this.almanac == e.almanac;
    }

    @Override
    public final int hashCode() {
        int result = Float.hashCode(this.left) * 31;
        result = PaintFactory.hashFloat(this.top, result, 31);
        result = PaintFactory.hashFloat(this.right, result, 31);
        result = PaintFactory.hashFloat(this.bottom, result, 31);
        result = (Boolean.hashCode(this.details) + result) * 31;
        result = (Boolean.hashCode(this.clock) + result) * 31;
        result = PaintFactory.hashFloat(this.scale, result, 31);
        result = (Boolean.hashCode(this.rightAligned) + result) * 31;
        return Boolean.hashCode(this.almanac) + result;
    }

    @Override
    public final String toString() {
        return "DateCardBox(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ", details=" + this.details + ", clock=" + this.clock + ", scale=" + this.scale + ", rightAligned=" + this.rightAligned + ", almanac=" + this.almanac + ')';
    }

    /**
     * Builds a box at scale 1.0. Mask bit 0x80 forces rightAligned to false and bit 0x100 forces
     * almanac to false, so mask 0x180 clears both while mask 0 keeps the given flags. details and
     * clock are never masked.
     */
    public DateCardBox(float left, float top, float right, float bottom, boolean details, boolean clock, boolean rightAligned, boolean almanac, int mask) {
        this(left, top, right, bottom, details, clock, 1.0f, (mask & 0x80) != 0 ? false : rightAligned, (mask & 0x100) != 0 ? false : almanac);
    }
}
