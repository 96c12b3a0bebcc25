/*
 * Six border placement constants; declaration order fixes each one's ordinal value.
 */
package app.calc;

public enum BorderSide
{
    RING,
    TOP,
    BOTTOM,
    SIDES,
    LEFT,
    RIGHT;

    private BorderSide()
    {
    }
}
