package app.calc;

/**
 * Common type of what the smart-card scanners find at the end of the text: an expression
 * ({@link Expr}) or a number with a unit ({@link MeasuredValue}).
 */
public abstract class ParsedValue {
}
