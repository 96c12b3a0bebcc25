/*
 * Enumerates the input schemes, and available holds every one in declaration order, so a list
 * index equals the stored ordinal.
 */
package app.calc;

import java.util.List;

/**
 * The keyboard's input schemes. They are stored by ordinal in the pref "scheme",
 * so the order is fixed.
 */
public enum InputScheme {
    FAN, ABC, T9, EN, WUBI;

    /** The schemes the keyboard offers. */
    public static final List<InputScheme> available = List.of(values());
}
