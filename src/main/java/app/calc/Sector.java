/*
 * Immutable record of eight floats: inner and outer radii, an overall start and end angle, and
 * separate start and end angles for the inner and outer edges, with value equality and a
 * field-by-field toString.
 */
package app.calc;

import payload.PaintFactory;

public final class Sector
{
    public final float innerRadius;
    public final float outerRadius;
    public final float startAngle;
    public final float endAngle;
    public final float innerStartAngle;
    public final float innerEndAngle;
    public final float outerStartAngle;
    public final float outerEndAngle;

    public Sector(float innerRadius, float outerRadius, float startAngle, float endAngle, float innerStartAngle, float innerEndAngle, float outerStartAngle, float outerEndAngle)
    {
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.innerStartAngle = innerStartAngle;
        this.innerEndAngle = innerEndAngle;
        this.outerStartAngle = outerStartAngle;
        this.outerEndAngle = outerEndAngle;
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this == other) return true;
        if (!(other instanceof Sector)) return false;
        Sector sector = (Sector) other;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
        // Float.hashCode, so equals and hashCode stay consistent.
        if (Float.compare(innerRadius, sector.innerRadius) != 0) return false;
        if (Float.compare(outerRadius, sector.outerRadius) != 0) return false;
        if (Float.compare(startAngle, sector.startAngle) != 0) return false;
        if (Float.compare(endAngle, sector.endAngle) != 0) return false;
        if (Float.compare(innerStartAngle, sector.innerStartAngle) != 0) return false;
        if (Float.compare(innerEndAngle, sector.innerEndAngle) != 0) return false;
        if (Float.compare(outerStartAngle, sector.outerStartAngle) != 0) return false;
        if (Float.compare(outerEndAngle, sector.outerEndAngle) != 0) return false;
        return true;
    }

    @Override
    public final int hashCode()
    {
        // Folds the fields from innerRadius outward through nested PaintFactory.hashFloat calls,
        // each passed 31 as its last argument, then adds the hash of outerEndAngle; every input is
        // a compared field.
        return Float.hashCode(outerEndAngle) + PaintFactory.hashFloat(outerStartAngle, PaintFactory.hashFloat(innerEndAngle, PaintFactory.hashFloat(innerStartAngle, PaintFactory.hashFloat(endAngle, PaintFactory.hashFloat(startAngle, PaintFactory.hashFloat(outerRadius, Float.hashCode(innerRadius) * 31, 31), 31), 31), 31), 31), 31);
    }

    @Override
    public final String toString()
    {
        // The labels are short forms: rIn and rOut for the radii, a0 and a1 for startAngle and
        // endAngle, and an In or Out suffix for the inner and outer edge angles.
        return "Sector(rIn=" + innerRadius + ", rOut=" + outerRadius + ", a0=" + startAngle + ", a1=" + endAngle + ", a0In=" + innerStartAngle + ", a1In=" + innerEndAngle + ", a0Out=" + outerStartAngle + ", a1Out=" + outerEndAngle + ")";
    }
}
