/*
 * ImeKeyboardView treats capsMode 2 as caps lock (⇪) and any nonzero value as shift lit.
 */
package app.calc;

/** Letter case of the English keys (capsMode 0, 1, 2); SwitchMapHolder keeps a switch table over it. */
public enum CaseMode {
    LOWER, UPPER, CAPS
}
