package app.calc;

/**
 * Base type of what the quantity scanner finds at the end of the text: a number with a unit
 * ({@link MeasuredValue}).
 */
public abstract class ParsedValue {
}
