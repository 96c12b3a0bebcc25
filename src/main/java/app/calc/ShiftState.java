/*
 * The four shift states the keyboard view displays, including automatic shift.
 */
package app.calc;

/** Shift as the view shows it; SwitchMapHolder keeps a switch table over it. The controller's own shift state is InputController.ShiftState. */
public enum ShiftState {
    OFF, ONCE, LOCKED, AUTO
}
