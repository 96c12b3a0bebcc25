/*
 * Converting goes through the base unit: 3 of a unit with factor 1000 is 3000 base units, then
 * divided by the target unit's factor.
 */
package app.calc;

/**
 * One unit of UnitConverter.UNITS: its symbol, its kind ("len", "mass", "temp", "cur", ...) and
 * the size of one unit in the base unit of that kind.
 */
public final class UnitSpec {
    public final String symbol;
    public final String kind;
    public final double factor;

    public UnitSpec(String symbol, String kind, double factor) {
        this.symbol = symbol;
        this.kind = kind;
        this.factor = factor;
    }
}
