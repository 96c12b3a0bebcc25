/*
 * Computes every position GuideView needs once, in the constructor, from the view's size, so a new
 * size needs a new instance. The radii are fractions of ringRadius. polarPoint turns an angle and
 * a radius into canvas coordinates around the pivot.
 */
package app.calc;

import android.graphics.Point;
import android.graphics.RectF;

/**
 * Where GuideView draws its keyboard sketch in a view of the given size: the candidate ring as a
 * cap of a circle around the pivot, the fan of keys under the cap's chord, the hub at the pivot
 * above the bottom row, a side column on the right (topRect) and the settings gear above it.
 * Angles are canvas degrees, clockwise from +x, so 270 points straight up.
 */
public final class RingGeometry {
    public final float width;
    public final float height;
    public final float centerX;
    public final float centerY;
    public final float startAngle = 205.0f;
    public final float endAngle = 335.0f;
    public final float ringRadius;
    public final float innerRadius;
    public final float labelRadius;
    public final float wedgeRadius;
    public final float centerRadius;
    public final RectF topRect;
    public final RectF bottomRect;
    public final Point gear;

    public RingGeometry(float width, float height) {
        this.width = width;
        this.height = height;
        centerX = width / 2;
        centerY = height * 0.74f;
        // Caps the ring so its top stays at least 6% of the height below the view's top. For a
        // 1000 by 600 view, the pivot is at y 444 and the limit is 444 - 36 = 408, so 408 wins
        // over 0.42 × 1000 = 420.
        ringRadius = Math.min(width * 0.42f, centerY - (height * 0.06f));
        innerRadius = ringRadius * 0.66f;
        labelRadius = ringRadius * 0.82f;
        // The keys stay under the cap's chord, which lies cos(65°) = 0.42 of the radius above the pivot.
        wedgeRadius = ringRadius * 0.4f;
        centerRadius = wedgeRadius * 0.28f;
        bottomRect = new RectF(width * 0.1f, height * 0.84f, width * 0.9f, height * 0.96f);
        topRect = new RectF(width * 0.885f, height * 0.3f, width * 0.965f, height * 0.8f);
        gear = new Point((int) (width * 0.925f), (int) (height * 0.17f));
    }

    /** The point at angle degrees and radius from the pivot, as {x, y}. */
    public float[] polarPoint(float angle, float radius) {
        double radians = Math.toRadians(angle);
        // sin is added to y because canvas y grows downward, so 270 degrees gives a point straight
        // above the pivot.
        return new float[]{(float) (centerX + (radius * Math.cos(radians))), (float) (centerY + (radius * Math.sin(radians)))};
    }
}
