/*
 * onHold drags the photo only on PHOTO; NONE and KEYBOARD lead to resizing or moving the keyboard.
 */
package app.calc;

/** What GeometryUtils.detectInputMode finds a touch to be about. */
public enum DetectedType {
    NONE, KEYBOARD, PHOTO
}
