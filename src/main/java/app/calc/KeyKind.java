/*
 * The kinds of key, from composing parts and words to panels, actions and blank spacers.
 */
package app.calc;

/** What a key stands for; SwitchMapHolder keeps a switch table over it. */
public enum KeyKind {
    INITIAL, FINAL, HANZI, WORD, TEXT, LETTER, DIGIT, PANEL, ACTION, SPACER
}
