/*
 * The fan's arrangements; Companion gives Java callers the shared CalendarFormatter instance.
 */
package app.calc;

/** Arrangement of the fan; SwitchMapHolder keeps a switch table over it and reads its Companion, the shared CalendarFormatter. */
public enum LayoutType {
    FAN, CIRCLE, BOARD, GRID, SPLIT;

    public static final CalendarFormatter Companion = CalendarFormatter.INSTANCE;
}
