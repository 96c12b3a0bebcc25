/*
 * Value type for a parse result holding a number, its unit, the raw text and an int length.
 * Equality, hashing and toString cover all four fields.
 */
package app.calc;

import java.util.Objects;

/** 带单位的解析结果，保留原始文本及其长度 */
public final class MeasuredValue extends ParsedValue {

    public final double value;
    public final String unit;
    public final String raw;
    public final int rawLen;

    public MeasuredValue(double value, String unit, String raw, int rawLen) {
        this.value = value;
        this.unit = unit;
        this.raw = raw;
        this.rawLen = rawLen;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MeasuredValue)) {
            return false;
        }
        MeasuredValue other = (MeasuredValue) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode so equal objects hash alike.
        if (Double.compare(value, other.value) != 0) {
            return false;
        }
        if (!Objects.equals(unit, other.unit)) {
            return false;
        }
        if (!Objects.equals(raw, other.raw)) {
            return false;
        }
        return rawLen == other.rawLen;
    }

    @Override
    public final int hashCode() {
        // Combines the four fields with multiplier 31. unit and raw are dereferenced, so they must
        // be non-null for hashing.
        int result = Double.hashCode(value) * 31;
        result = (unit.hashCode() + result) * 31;
        result = (raw.hashCode() + result) * 31;
        return Integer.hashCode(rawLen) + result;
    }

    @Override
    public final String toString() {
        return "Measured(value=" + value + ", unit=" + unit + ", raw=" + raw + ", rawLen=" + rawLen + ")";
    }
}
