/*
 * Base type for touch regions; each subclass decides whether a view point hits it.
 */
package app.calc;

public abstract class HitRegion {
    public abstract boolean hitTest(float vx, float vy);
}
