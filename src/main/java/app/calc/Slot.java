/*
 * One elliptical obstacle for candidate layout, fixed once it is constructed.
 */
package app.calc;

/**
 * An obstacle that GeometryUtils.layoutCandidate keeps a box clear of: an ellipse centred at
 * (centerX, centerY) with half width halfWidth and half height halfHeight, of which only the half above
 * centerY counts. A box beside a rightSide slot sits to its right, otherwise to its left.
 */
public final class Slot {
    public final float centerY;
    public final float halfWidth;
    public final float halfHeight;
    public final float centerX;
    public final boolean rightSide;

    /**
     * The constructor takes centerY first and centerX fourth, so callers must pass y before the
     * half sizes and x after them.
     */
    public Slot(float centerY, float halfWidth, float halfHeight, float centerX, boolean rightSide) {
        this.centerY = centerY;
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
        this.centerX = centerX;
        this.rightSide = rightSide;
    }
}
