/*
 * Enumerates the six gesture modes a touch interaction can be classified as.
 */
package app.calc;

public enum GestureMode {
    NONE,
    ARC,
    RADIAL,
    VERT,
    PAN,
    SWAP
}
