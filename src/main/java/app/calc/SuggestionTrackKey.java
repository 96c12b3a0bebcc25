/*
 * Key describing a ring track by its centre, inner and outer radius and colour. equals and
 * hashCode cover all five fields, so keys built from the same numbers work interchangeably in maps
 * and sets.
 */
package app.calc;

public final class SuggestionTrackKey {
    public final float cx;
    public final float cy;
    public final float ri;
    public final float ro;
    public final int color;

    public SuggestionTrackKey(float cx, float cy, float ri, float ro, int color) {
        this.cx = cx;
        this.cy = cy;
        this.ri = ri;
        this.ro = ro;
        this.color = color;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SuggestionTrackKey)) {
            return false;
        }
        SuggestionTrackKey other = (SuggestionTrackKey) o;
        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f, keeping
        // equals consistent with Float.hashCode.
        if (Float.compare(cx, other.cx) != 0) {
            return false;
        }
        if (Float.compare(cy, other.cy) != 0) {
            return false;
        }
        if (Float.compare(ri, other.ri) != 0) {
            return false;
        }
        if (Float.compare(ro, other.ro) != 0) {
            return false;
        }
        return color == other.color;
    }

    @Override
    public final int hashCode() {
        // Combines cx, cy, ri, ro and color in that order with multiplier 31.
        int result = Float.hashCode(cx) * 31;
        result = (Float.hashCode(cy) + result) * 31;
        result = (Float.hashCode(ri) + result) * 31;
        result = (Float.hashCode(ro) + result) * 31;
        return Integer.hashCode(color) + result;
    }

    @Override
    public final String toString() {
        return "SuggestionTrackKey(cx=" + cx + ", cy=" + cy + ", ri=" + ri + ", ro=" + ro + ", color=" + color + ")";
    }
}
