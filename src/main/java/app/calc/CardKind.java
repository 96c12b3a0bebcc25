/*
 * Three card kind constants; declaration order fixes each one's ordinal value.
 */
package app.calc;

public enum CardKind
{
    CALC,
    CONVERT,
    AMOUNT;

    private CardKind()
    {
    }
}
