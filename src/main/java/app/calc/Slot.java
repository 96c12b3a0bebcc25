package app.calc;

/**
 * An obstacle that GeometryUtils.layoutCandidate keeps a box clear of: an ellipse centred at
 * (centerX, start) with half width halfSize and half height scale, of which only the half above
 * start counts. A box beside a rightSide slot sits to its right, otherwise to its left.
 */
public final class Slot {
    public final float start;
    public final float halfSize;
    public final float scale;
    public final float centerX;
    public final boolean rightSide;

    public Slot(float start, float halfSize, float scale, float centerX, boolean rightSide) {
        this.start = start;
        this.halfSize = halfSize;
        this.scale = scale;
        this.centerX = centerX;
        this.rightSide = rightSide;
    }
}
