/*
 * Static helpers. create returns a Paint with the given flags and colour. hashFloat and hashString
 * each fold one field into a running hash as (acc + field hash) * m, chained field after field.
 */
package payload;

import android.graphics.Paint;

/**
 * Shared helpers: paint creation and the steps of a data class's hashCode.
 */
public final class PaintFactory {
    private PaintFactory() {
    }

    /** A paint with the given flags and colour. */
    public static Paint create(int flags, int color) {
        Paint paint = new Paint(flags);
        paint.setColor(color);
        return paint;
    }

    /** One hash step: (acc + hash of f) * m. */
    public static int hashFloat(float f, int acc, int m) {
        return (acc + Float.hashCode(f)) * m;
    }

    /** One hash step: (acc + hash of s) * m. */
    public static int hashString(String s, int acc, int m) {
        // A null s throws NullPointerException.
        return (acc + s.hashCode()) * m;
    }
}
