/*
 * Two kinds; ImeKeyboardView's date card marks BIRTHDAY with a cake and every other kind with
 * hearts.
 */
package app.calc;

/**
 * What an anniversary marks. Stored by name in anniversaries.json; the editor's spinner lists them
 * in this order (生日, 周年纪念日).
 */
public enum AnniversaryKind {
    BIRTHDAY, ANNIVERSARY
}
