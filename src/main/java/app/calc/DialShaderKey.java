/*
 * Immutable key made of a colour, a top and bottom coordinate and a layer index, with equals and
 * hashCode over all four fields so it can key a hash map. Floats are compared with Float.compare,
 * so NaN equals NaN and 0.0f differs from -0.0f.
 */
package app.calc;

import payload.PaintFactory;

public final class DialShaderKey {
    public final int color;
    public final float top;
    public final float bottom;
    public final int layer;

    public DialShaderKey(int color, float top, float bottom, int layer) {
        this.color = color;
        this.top = top;
        this.bottom = bottom;
        this.layer = layer;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DialShaderKey)) {
            return false;
        }
        DialShaderKey that = (DialShaderKey) other;
        if (this.color != that.color) return false;
        if (Float.compare(this.top, that.top) != 0) return false;
        if (Float.compare(this.bottom, that.bottom) != 0) return false;
        return this.layer == that.layer;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("DialShaderKey(color=");
        sb.append(this.color);
        sb.append(", top=");
        sb.append(this.top);
        sb.append(", bottom=");
        sb.append(this.bottom);
        sb.append(", layer=");
        sb.append(this.layer);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public final int hashCode() {
        // Starts from the colour's hash times 31, folds top and then bottom through
        // PaintFactory.hashFloat with factor 31, and adds the layer's hash. Every field that
        // equals compares takes part.
        return Integer.hashCode(this.layer) + PaintFactory.hashFloat(this.bottom, PaintFactory.hashFloat(this.top, Integer.hashCode(this.color) * 31, 31), 31);
    }
}
