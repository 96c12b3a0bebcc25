/*
 * Five panel type constants; declaration order fixes each one's ordinal value.
 */
package app.calc;

public enum PanelType
{
    PINYIN,
    SYMBOLS,
    PUNCT,
    TOKEN,
    EMOJI;

    private PanelType()
    {
    }
}
