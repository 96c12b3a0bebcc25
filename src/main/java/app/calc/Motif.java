/*
 * Picture themes for landscapes; a new motif must go last so the existing ordinals that drawMotif
 * switches on stay the same.
 */
package app.calc;

/**
 * The picture ImeUtilsKt.drawMotif adds to a landscape; drawMotif switches on the ordinal, so the
 * order is fixed. MOON and SPACE are night scenes.
 */
public enum Motif {
    PLAIN, LANTERNS, MOON, SNOW, BUBBLES, PETALS, BLOSSOM, SPACE, LEAF, TEMPLE, RIBBONS
}
